/*
 * Wraps a full-size RelativeLayout as a scene node, so other views can be placed inside it. Each
 * update moves, rotates and resizes the layout from the node's absolute geometry. It then updates
 * the child nodes. getAnchorPosition offers an offset derived from the screen size.
 */
package scene;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.GameContext;

/*
    Android scene based on layout
 */
public class RelativeNode extends SceneNode {
    public RelativeLayout layout;
    private GameContext engine;

    public RelativeNode(GameContext game, ViewGroup rootLayout) {
        engine = game;
        needsUpdate = true;

        // Created as MATCH_PARENT, but the first update replaces width and height with the node's
        // pixel size.
        layout = new RelativeLayout(engine.activity);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        rootLayout.addView(layout);
    }

    @Override
    public void setVisible(boolean _visible) {
        layout.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
        super.setVisible(_visible);
    }

    @Override
    public void update(double dt) {
        // Unlike the image and text nodes, this ignores skipLayout and always lays out.
        int width = (int)engine.screen.toPixels(getAbsoluteSize().x);
        int height = (int)engine.screen.toPixels(getAbsoluteSize().y);

        float x = (float)engine.screen.toScreenX(getAbsolutePosition().x);
        float y = (float)engine.screen.toScreenY(getAbsolutePosition().y);

        // Centre to top-left, half the pixel size on each axis.
        y -= height * 0.5f;

        x -= 0.5f * width;

        if ((int)x != (int)layout.getX() || (int)y != (int)layout.getY()) {
            layout.setX(x);
            layout.setY(y);
        }

        // Rotations are compared by their integer part, so the layout is re-rotated only when the
        // whole-degree value differs.
        if ((int)super.getRotation() != (int)layout.getRotation()) {
            layout.setRotation((float)getRotation());
        }

        if (width != layout.getLayoutParams().width || height != layout.getLayoutParams().height) {
            layout.getLayoutParams().width = width;
            layout.getLayoutParams().height = height;

            layout.requestLayout();
        }

        super.update(dt);
    }

    /**
     * Uses the unscaled size. Example with screen 800x600, size 200x100 and absolute position
     * (10,20): topRight is (600,500), finalY = 300 - 20 - 50 = 230, finalX = 600 * -0.5 - 10 =
     * -310.
     */
    public Vector2 getAnchorPosition() {
        Vector2 screenSize = engine.screen.getSize();
        Vector2 topRight = new Vector2(screenSize.x - getSize().x, screenSize.y - getSize().y);

        double finalY = screenSize.y * 0.5 - getAbsolutePosition().y - getSize().y * 0.5;
        double finalX = topRight.x *-0.5 - getAbsolutePosition().x;
        return new Vector2(finalX, finalY);
    }
}
