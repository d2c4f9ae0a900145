/*
 * Turns asset names into Android images. loadBitmap decodes assets/images/<id>.png once and caches
 * the result by id, and createImageView wraps that bitmap in a new ImageView. getAtlas builds a
 * fresh ImageLoader drawable over an asset folder on every call. The bitmap cache is the only
 * shared state, and loadBitmap and reload are synchronized so a clear cannot interleave with a
 * lookup and insert.
 */
package core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import ads.GameContext;
import graphics.ImageLoader;

/**
 * Loads the game's assets: images from assets/images/<id>.png (decoded once and kept), atlases
 * from assets/<name>/, and the typeface of every label.
 */
public class InterstitialLoader {
    private GameContext context;
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public InterstitialLoader(GameContext c) {
        context = c;
    }

    public ImageView createImageView(String id) {
        ImageView view = new ImageView(context.activity);
        view.setImageBitmap(loadBitmap(id));
        return view;
    }

    /**
     * Throws when the image is missing.
     */
    public synchronized Bitmap loadBitmap(String id) {
        // A null from the map sends the image to decoding; a cache hit skips asset access
        // entirely.
        Bitmap bitmap = bitmaps.get(id);
        if (bitmap == null) {
            try (InputStream in = context.activity.getAssets().open("images/" + id + ".png")) {
                // decodeStream returns null for data it cannot decode. That null is stored too,
                // and because a null entry reads as missing, the next call decodes again.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // Wraps the IOException so callers get an unchecked exception that names the image
                // id.
                throw new IllegalArgumentException("image " + id, e);
            }
            bitmaps.put(id, bitmap);
        }
        return bitmap;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Drops the kept images, so the next use reads them again.
     */
    public synchronized void reload() {
        bitmaps.clear();
    }

    public ImageLoader getAtlas(String name) {
        // Nothing is cached here: every call lists the folder again and returns an independent
        // drawable with its own current frame.
        return new ImageLoader(context.activity.getAssets(), name);
    }

    public ImageLoader loadImage(String name) {
        return getAtlas(name);
    }
}
