/*
 * Draws a progress bar made of a background, a fill and three stars as scene nodes. attach must
 * run after the node has its size and before setProgress, because it builds the fill and the stars
 * from that size and setProgress uses fill. setProgress works out the fill and the star visibility
 * from scratch on each call, so progress can go down as well as up.
 */
package app.wordgame;

import android.view.ViewGroup;

import java.util.ArrayList;

import ads.GameContext;

import scene.ImageNode;
import scene.RelativeNode;
import scene.SceneNode;
import scene.Vector2;

/**
 * Score bar in the board's header. It fills with the level's progress, and a star mark shows at
 * each third of the bar once the progress reaches it. starCount is the number of stars reached,
 * 0 to 3.
 */
public class LetterWheel extends SceneNode {

	GameContext context;
	RelativeNode fill;
	/**
	 * The three star marks, in the order they are reached.
	 */
	public ArrayList stars = new ArrayList();
	public int starCount;

	public LetterWheel(GameContext context) {
		this.context = context;
	}

	/**
	 * Builds the bar in view at the current size. Every node joins widgets, so the board shows and
	 * hides them with its other widgets.
	 */
	public void attach(ViewGroup view, ArrayList widgets) {
		Vector2 size = getSize();
		RelativeNode back = new RelativeNode(context, view);
		back.setParent(this);
		back.setSize(size);
		back.layout.setBackgroundColor(context.activity.getResources().getColor(ColorRes.colorSlotC));
		widgets.add(back);

		fill = new RelativeNode(context, view);
		fill.setParent(this);
		fill.layout.setBackgroundColor(context.activity.getResources().getColor(ColorRes.colorSelected));
		widgets.add(fill);

		for (int i = 0; i < 3; i++) {
			ImageNode star = new ImageNode(context, "star_front", view);
			star.setParent(this);
			star.setSize(new Vector2(size.y * 4, size.y * 4));
			// The stars sit at x offsets of -size.x/6, size.x/6 and size.x/2 from the centre,
			// which are one, two and three thirds along the bar.
			star.setPosition(new Vector2(size.x * ((i + 1) / 3.0 - 0.5), 0));
			stars.add(star);
			widgets.add(star);
		}
		reset();
	}

	/**
	 * fraction is clamped to 0..1. Star i shows once fraction reaches (i + 1) / 3.
	 */
	public void setProgress(double fraction) {
		fraction = Math.max(0, Math.min(1, fraction));
		Vector2 size = getSize();
		fill.setSize(new Vector2(size.x * fraction, size.y));
		// Keeps the fill's left edge on the bar's left edge: at fraction 0.5 the fill is half as
		// wide and centred a quarter of the width left of the bar's centre.
		fill.setPosition(new Vector2(size.x * (fraction - 1) * 0.5, 0));
		starCount = 0;
		for (int i = 0; i < stars.size(); i++) {
			// E.g. 0.5 reaches 1/3 but not 2/3, so one star shows and starCount is 1; at 1, all
			// three show.
			boolean reached = fraction >= (i + 1) / 3.0;
			((SceneNode) stars.get(i)).setVisible(reached);
			if (reached) {
				starCount++;
			}
		}
	}

	public void reset() {
		setProgress(0);
	}
}
