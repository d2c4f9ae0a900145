/*
 * Animates a hint hand over the game layer: either a tap at one point or a drag from one point to
 * another, optionally repeated with a pause of 2 time units between runs. The two hand images are
 * created lazily as children of this node, with index 0 as the open hand and index 1 as the
 * pressed one, and only their visibility switches between them. startSingle and startDouble arm
 * one animation by setting its timer to 100 and the other's to -1. update runs both phase methods
 * each frame, and each does nothing while the other's timer is positive. reset hides everything
 * and disarms both timers.
 */
package ads;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;

import java.util.ArrayList;

import scene.ImageNode;
import scene.SceneNode;
import scene.Vector2;

public class FingerHint extends SceneNode {
    ArrayList hands = new ArrayList();
    /**
     * When true, a finished animation re-arms itself instead of calling reset.
     */
    boolean looping = false;
    double phaseOneTimer = 0.0;
    double phaseTwoTimer = 0.0;
    /**
     * Shared by both animations; while it is positive, the active phase only counts it down, so
     * the hand stays frozen in place.
     */
    double pauseTimer = 0.0;
    Vector2 startPos = new Vector2(0.0, 0.0);
    Vector2 endPos = new Vector2(0.0, 0.0);
    GameContext context;

    public FingerHint(GameContext gameContext) {
        context = gameContext;
    }

    private void createHands() {
        // The hint is a square a quarter of the screen height: on a 2000-tall screen each hand is
        // 500 by 500, offset by (100, -175) from this node.
        double size = context.screen.getScreenSize().y * 0.25;
        super.setSize(new Vector2(size, size));
        ViewGroup container = context.screen.getGameLayer();
        Vector2 handSize = super.getSize();
        Vector2 offset = new Vector2(size * 0.2, size * -0.35);
        ImageNode idleHand = new ImageNode(context, "finger_a_1", container);
        idleHand.setSize(handSize);
        idleHand.setPosition(offset);
        idleHand.setParent(this);
        hands.add(idleHand);

        ImageNode pressedHand = new ImageNode(context, "finger_a_2", container);
        pressedHand.setSize(handSize);
        pressedHand.setPosition(offset);
        pressedHand.setParent(this);
        hands.add(pressedHand);
    }

    @Override
    public void setVisible(boolean visible) {
        // This applies to both hand frames, which is why the start methods re-select the open
        // frame right after calling it.
        super.setVisible(visible);
        for (int i = 0; i < hands.size(); i++) {
            ((ImageNode) hands.get(i)).setVisible(visible);
        }
    }

    @Override
    public void update(double timeDelta) {
        updatePhaseOne(timeDelta);
        updatePhaseTwo(timeDelta);
    }

    public void reset() {
        setVisible(false);
        phaseOneTimer = -1.0;
        phaseTwoTimer = -1.0;
    }

    public void startSingle(Vector2 position, boolean loop) {
        if (hands.size() == 0) {
            createHands();
        }
        startPos = position;
        looping = loop;
        // 100 is above the 1.0 clamp in updatePhaseOne, so the first update sets the timer to 1.0
        // and the tap starts from time 0.
        phaseOneTimer = 100.0;
        phaseTwoTimer = -1.0;
        pauseTimer = 0.0;
        setVisible(true);
        ((ImageNode) hands.get(0)).setVisible(true);
        ((ImageNode) hands.get(1)).setVisible(false);
    }

    public void startDouble(Vector2 start, Vector2 end, boolean loop) {
        if (hands.size() == 0) {
            createHands();
        }
        startPos = start;
        endPos = end;
        looping = loop;
        // As with the tap, 100 is cut down to the drag duration on the first update, so the drag
        // starts at progress 0.
        phaseTwoTimer = 100.0;
        phaseOneTimer = -1.0;
        pauseTimer = 0.0;
        setVisible(true);
        ((ImageNode) hands.get(0)).setVisible(true);
        ((ImageNode) hands.get(1)).setVisible(false);
    }

    // tap animation: the finger moves in, presses once and moves back out
    public void updatePhaseOne(double timeDelta) {
        super.update(timeDelta);
        if (visible && !(phaseTwoTimer > 0.0)) {
            if (pauseTimer > 0.0) {
                pauseTimer -= timeDelta;
                return;
            }
            if (hands.size() == 0) {
                createHands();
            }

            Vector2 size = super.getSize();
            double previousTimer = phaseOneTimer;
            // The timer is reduced by timeDelta and capped at 1.0, then time is 1 - timer clamped
            // to [0, 1]: from a timer of 1.0, a step of 0.25 leaves the timer at 0.75 and time at
            // 0.25.
            double time = Math.min(1.0, Math.max(0.0, 1.0 - (phaseOneTimer = Math.min(previousTimer - timeDelta, 1.0))));
            // Triangle curve: 0 at time 0 and 1, peaking at 1 at time 0.5. At alpha 1 the finger
            // sits on startPos, and at alpha 0 it sits on approachPos.
            double alpha = 1.0 - (Math.abs(time - 0.5) / 0.5);
            Vector2 approachPos = new Vector2(startPos.x + 0.3 * size.x, startPos.y - 0.5 * size.y);

            // show the pressed frame on the step that crosses the middle of the animation
            if (time >= 0.5 && 1.0 - previousTimer < 0.5) {
                pauseTimer = 0.2;
                ((ImageNode) hands.get(0)).setVisible(false);
                ((ImageNode) hands.get(1)).setVisible(true);
                alpha = 1.0;
            } else {
                ((ImageNode) hands.get(0)).setVisible(true);
                ((ImageNode) hands.get(1)).setVisible(false);
            }

            setPosition(new Vector2(approachPos.x + (startPos.x - approachPos.x) * alpha, approachPos.y + (startPos.y - approachPos.y) * alpha));

            for (int i = 0; i < hands.size(); i++) {
                // Opacity rises from 0 to 255 over the first quarter, stays full through the
                // middle half and falls over the last quarter: time 0.1 gives alpha 0.2 and
                // opacity 102. The MULTIPLY filter with white scales the image by opacity / 255.
                int opacity = (int) (Math.min(1.0, alpha / 0.5) * 255.0);
                ((ImageNode) hands.get(i)).image.setColorFilter(Color.argb(opacity, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            }

            // A finished looping tap re-arms at 100 and then waits 2 time units; otherwise reset
            // hides the hint.
            if (time >= 1.0) {
                if (looping) {
                    phaseOneTimer = 100.0;
                    pauseTimer = 2.0;
                } else {
                    reset();
                }
            }
        }
    }

    // drag animation: the finger moves in to the start, drags to the end and moves out
    public void updatePhaseTwo(double timeDelta) {
        super.update(timeDelta);
        if (visible && !(phaseOneTimer > 0.0)) {
            if (pauseTimer > 0.0) {
                pauseTimer -= timeDelta;
                return;
            }
            if (hands.size() == 0) {
                createHands();
            }
            Vector2 size = super.getSize();
            Vector2 approachPos = new Vector2(this.startPos.x + (0.3 * size.x), this.startPos.y - (0.5 * size.y));
            Vector2 leavePos = new Vector2(this.endPos.x + (0.3 * size.x), this.endPos.y - (0.5 * size.y));
            // Each leg's share of the run is its share of the total path length, and the run lasts
            // half the total length in time units. Example: with hand size 400, the approach and
            // leave legs are each about 233 long; with a 300-long drag the total is about 766, the
            // run lasts about 383 and the shares are about 0.30, 0.39 and 0.30.
            double approachLength = Vector2.distance(approachPos, this.startPos);
            double dragLength = Vector2.distance(this.startPos, this.endPos);
            double leaveLength = Vector2.distance(this.endPos, leavePos);
            double totalLength = approachLength + dragLength + leaveLength;
            double duration = 0.5 * totalLength;
            // The timer is capped at the duration and counted down, so progress runs from 0 to 1
            // as the timer falls from the duration to 0.
            double progress = Math.min(1.0, Math.max(0.0, 1.0 - (this.phaseTwoTimer = Math.min(this.phaseTwoTimer - timeDelta, duration)) / duration));
            double approachShare = approachLength / totalLength;
            double dragShare = dragLength / totalLength;
            double leaveShare = leaveLength / totalLength;
            Vector2 position;
            int alpha;
            // On approach the open hand fades in from 0 to 255 while moving onto startPos. The
            // drag leg shows the pressed frame at full opacity, and the leave leg fades out while
            // moving away from endPos. When start and end coincide, the drag share is 0 and that
            // leg is skipped.
            if (progress < approachShare) {
                ((ImageNode) this.hands.get(0)).setVisible(true);
                ((ImageNode) this.hands.get(1)).setVisible(false);
                double step = progress / approachShare;
                alpha = (int) (255.0 * step);
                position = new Vector2(approachPos.x + (step * (this.startPos.x - approachPos.x)), approachPos.y + (step * (this.startPos.y - approachPos.y)));
            } else if (progress < approachShare + dragShare) {
                ((ImageNode) this.hands.get(0)).setVisible(false);
                ((ImageNode) this.hands.get(1)).setVisible(true);
                double step = (progress - approachShare) / dragShare;
                position = new Vector2(this.startPos.x + (step * (this.endPos.x - this.startPos.x)), this.startPos.y + (step * (this.endPos.y - this.startPos.y)));
                alpha = 255;
            } else {
                ((ImageNode) this.hands.get(0)).setVisible(true);
                ((ImageNode) this.hands.get(1)).setVisible(false);
                double step = (progress - approachShare - dragShare) / leaveShare;
                alpha = (int) ((1.0 - step) * 255.0);
                position = new Vector2(this.endPos.x + (step * (leavePos.x - this.endPos.x)), this.endPos.y + (step * (leavePos.y - this.endPos.y)));
            }
            setPosition(position);
            for (int i = 0; i < this.hands.size(); i++) {
                alpha = Math.min(255, Math.max(0, alpha));
                ((ImageNode) this.hands.get(i)).image.setColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
            }
            // This follows the same looping rule as the tap: re-arm at 100 with a pause of 2, or
            // else reset.
            if (progress >= 1.0) {
                if (this.looping) {
                    this.phaseTwoTimer = 100.0;
                    this.pauseTimer = 2.0;
                    return;
                }
                reset();
            }
        }
    }
}
