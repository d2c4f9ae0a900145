package app.wordgame;

/**
 * ссылка на макет
 */
public abstract class LayoutRes {
    /**
     * An R.id, so this names a view, not a layout file.
     */
    public static int layoutMain = R.id.layoutMain;
}
