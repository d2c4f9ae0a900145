/*
 * Shows an Android ImageView as a scene node. The constructor adds the view to the root layout.
 * Each update converts the node's absolute position and size to screen pixels and writes them to
 * the view only when they have changed, then updates the child nodes through the base class.
 */
package scene;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ads.GameContext;

/*
    Android scene sprite
 */
public class ImageNode extends SceneNode {
    public ImageView image;
    private GameContext engine;
    public String imageId;

    /**
     * The view comes from assets.createImageView(id), and the id is recorded only after the
     * view has been added.
     */
    public ImageNode(GameContext game, String id, ViewGroup rootLayout) {
        // Delegates to the view-based constructor, then records the id.
        this(game, rootLayout, game.assets.createImageView(id));
        imageId = id;
    }

    public ImageNode(GameContext game, ViewGroup rootLayout, ImageView view) {
        engine = game;
        needsUpdate = true;

        image = view;
        // Adding the view to the root gives it the layout params whose width and height update
        // later overwrites.
        rootLayout.addView(image);
    }

    @Override
    public void setVisible(boolean _visible) {
        image.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
        super.setVisible(_visible);
    }

    @Override
    public void update(double dt) {
        // When skipLayout is set the view is left untouched, but children are still updated below.
        if (!skipLayout) {
            Vector2 position = getAbsolutePosition();

            int width = (int)engine.screen.toPixels(getAbsoluteSize().x);
            int height = (int)engine.screen.toPixels(getAbsoluteSize().y);

            float x = (float)engine.screen.toScreenX(position.x);
            float y = (float)engine.screen.toScreenY(position.y);

            // The node position is the centre; subtracting half the size gives the top-left
            // corner, e.g. centre x 300 px with width 100 gives left edge 250.
            y -= height * 0.5f;

            x -= width * 0.5f;

            // Compared as whole pixels, so changes smaller than a pixel do not move the view.
            if ((int)x != (int)image.getX() || (int)y != (int)image.getY()) {
                image.setX(x);
                image.setY(y);
            }

            // Rotation is written only when it differs from the view's by more than 0.001 degrees.
            if (Math.abs(super.getRotation() - image.getRotation()) > 0.001) {
                image.setRotation((float)getRotation());
            }

            // Layout is requested only when the pixel size actually changed.
            if (width != image.getLayoutParams().width || height != image.getLayoutParams().height) {
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = height;

                image.requestLayout();
            }
        }

        super.update(dt);
    }

    public void setImageId(String id) {
        if (imageId == id) return;

        try {
            // On any exception the old bitmap and the old imageId are kept, and the error is only
            // logged.
            image.setImageBitmap(engine.assets.loadBitmap(id));

            imageId = id;
        } catch (Exception e) {
            Log.e("engine", "id " + id + " exception: " + e.getMessage());
        }
    }
}
