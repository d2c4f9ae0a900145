package app.wordgame;

/**
 * ссылка на макет
 */
public abstract class LayoutRes {
    /**
     * The native ad's layout, its root a NativeAdView.
     */
    public static int layoutMain = R.layout.ad_native;
}
