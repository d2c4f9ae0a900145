/*
 * Converts between screen pixels and a fixed-width world coordinate system, using display metrics
 * captured by init. init must run before any conversion, because until then the pixel sizes are
 * zero. World lengths scale by pixelWidth alone, so x and y share one units-per-pixel ratio.
 * getBoardOffset shrinks the board's margin by the banner's height when the ad settings and the
 * "noads" flag allow a banner, and getRootLayout stacks a new full-screen layer on the root view.
 */
package core;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.GameContext;
import scene.Vector2;

/**
 * Screen geometry. The world has its origin at the screen centre, y pointing up, and is 1000 units
 * wide; its height follows the screen's aspect. Example: on a 1080 x 2160 pixel screen the world is
 * 1000 x 2000 and one unit is 1.08 pixels.
 */
public class InterstitialManager {
    public static final double WORLD_WIDTH = 1000;
    /**
     * Height of the smart banner on a phone, in dp.
     */
    public static final double BANNER_HEIGHT_DP = 50;

    private GameContext context;
    private int pixelWidth;
    private int pixelHeight;
    private float density;

    public InterstitialManager(GameContext c) {
        context = c;
    }

    public void init() {
        DisplayMetrics metrics = context.activity.getResources().getDisplayMetrics();
        pixelWidth = metrics.widthPixels;
        pixelHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public Vector2 getWorldSize() {
        // WORLD_WIDTH is a double, so the product is computed in floating point and no integer
        // division truncates the height.
        return new Vector2(WORLD_WIDTH, WORLD_WIDTH * pixelHeight / pixelWidth);
    }

    public Vector2 getPixelSize() {
        return new Vector2(pixelWidth, pixelHeight);
    }

    public double toPixels(double length) {
        // On a 720-pixel-wide screen, a length of 500 units becomes 500 * 720 / 1000 = 360 pixels.
        return length * pixelWidth / WORLD_WIDTH;
    }

    public double toScreenX(double x) {
        // World x = 0 maps to the middle column. With 1080 pixels, x = -500 gives 540 - 540 = 0,
        // the left edge.
        return pixelWidth * 0.5 + toPixels(x);
    }

    public double toScreenY(double y) {
        // Subtracts because screen y grows downward while world y grows up. On a 1080 x 2160
        // screen, y = 1000 gives 1080 - 1080 = 0, the top.
        return pixelHeight * 0.5 - toPixels(y);
    }

    public Vector2 toWorld(int px, int py) {
        // Inverts toScreenX and toScreenY. On a 1080 x 2160 screen each pixel is about 0.926
        // units, so pixel (0, 0) maps to (-500, 1000).
        double unitsPerPixel = WORLD_WIDTH / pixelWidth;
        return new Vector2((px - pixelWidth * 0.5) * unitsPerPixel, (pixelHeight * 0.5 - py) * unitsPerPixel);
    }

    /**
     * y is 5 less the banner's height in world units when a banner shows at this level, else 5.
     * Callers lift the board by 5 - y.
     */
    public Vector2 getBoardOffset(int x, int level) {
        double y = 5;
        // All three must hold: the level has reached bannerMinLevel, banners are active in the
        // settings, and the stored "noads" flag is not 1.
        if (level >= context.adConfig.bannerMinLevel && context.adConfig.bannerActive == 1
                && context.storage.getInt("noads") != 1) {
            // Converts the banner's dp height to pixels with density, then to world units. With
            // density 3 on a 1080-pixel-wide screen this is 50 * 3 * 1000 / 1080 ≈ 138.9, so y ≈
            // -133.9.
            y -= BANNER_HEIGHT_DP * density * WORLD_WIDTH / pixelWidth;
        }
        return new Vector2(x, y);
    }

    /**
     * A new full-screen layer added to the root view, above the children already in it.
     */
    public ViewGroup getRootLayout() {
        RelativeLayout layer = new RelativeLayout(context.activity);
        // Each call adds a new layer after the existing children, so a layer made later draws over
        // those made earlier.
        context.rootView.addView(layer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Aliases: the size names return the world size, the physical, safe and scale names return the
     * pixel size, measureRow forwards to getBoardOffset, and each layer name adds a new layer.
     */
    public Vector2 getSize() { return getWorldSize(); }
    public Vector2 getScreenSize() { return getWorldSize(); }
    public Vector2 getLogicalSize() { return getWorldSize(); }
    public Vector2 getDesignSize() { return getWorldSize(); }
    public Vector2 getPhysicalSize() { return getPixelSize(); }
    public Vector2 getSafeSize() { return getPixelSize(); }
    public Vector2 getSafeArea() { return getPixelSize(); }
    public Vector2 getScale() { return getPixelSize(); }
    public Vector2 measureRow(int x, int level) { return getBoardOffset(x, level); }
    public ViewGroup getLayer() { return getRootLayout(); }
    public ViewGroup getContainer() { return getRootLayout(); }
    public ViewGroup getGameLayer() { return getRootLayout(); }
    public ViewGroup getRoot() { return getRootLayout(); }
    public ViewGroup getRootView() { return getRootLayout(); }
}
