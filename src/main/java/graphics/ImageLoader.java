/*
 * Provides a Drawable that pulls frame bitmaps from one asset folder on demand. The constructor
 * records every file name in the folder with a null bitmap. setFrame decodes the named file the
 * first time it is chosen, stores it in the images map and makes it the current frame, and draw
 * scales that bitmap into the drawable's bounds. A missing or unreadable file is logged and leaves
 * the previous frame showing. Alpha and colour filter both go to the single Paint used for
 * drawing.
 */
package graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws one frame of an atlas, a folder of frame images in assets, stretched over its bounds.
 */
public class ImageLoader extends Drawable {
    /**
     * Every frame of the folder by file name, such as "z_avatar_3.png". A frame is decoded the
     * first time it is chosen; until then its value is null.
     */
    public Map<String, Bitmap> images = new HashMap<>();
    private AssetManager assets;
    private String folder;
    private String frame;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageLoader(AssetManager assets, String folder) {
        this.assets = assets;
        this.folder = folder;
        try {
            // An IOException leaves the map empty. setFrame still tries any name it is given,
            // because it only checks for a null value.
            for (String name : assets.list(folder)) {
                images.put(name, null);
            }
        } catch (IOException e) {
            Log.e("engine", "atlas " + folder + ": " + e.getMessage());
        }
    }

    /**
     * Shows the frame with this file name. With ifChanged, as in per-frame updates, choosing the
     * frame already shown does nothing.
     */
    public void setFrame(String name, boolean ifChanged) {
        if (ifChanged && name.equals(frame)) return;
        // A name that was never listed also reads as null, so it too is tried from the folder.
        if (images.get(name) == null) {
            try (InputStream in = assets.open(folder + "/" + name)) {
                // If decoding yields null, the frame still changes to this name, and draw then
                // draws nothing.
                images.put(name, BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                Log.e("engine", "frame " + folder + "/" + name + ": " + e.getMessage());
                // Returning before frame is set keeps the previous frame on screen.
                return;
            }
        }
        frame = name;
        // Asks the owner of the drawable to redraw, so the new frame appears.
        invalidateSelf();
    }

    public void load(String name, boolean ifChanged) {
        setFrame(name, ifChanged);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = frame == null ? null : images.get(frame);
        if (bitmap != null) {
            // A null source rectangle takes the whole bitmap, which is stretched to the bounds
            // without keeping its aspect. The paint's bitmap filter smooths the scaling.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because frames may contain transparent pixels and setAlpha can lower the
        // opacity.
        return PixelFormat.TRANSLUCENT;
    }
}
