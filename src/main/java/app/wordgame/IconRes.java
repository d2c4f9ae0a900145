package app.wordgame;

/**
 * ссылка на mipmap-ресурс.
 */

public abstract class IconRes {
    /**
     * Also the reward icon image in LevelMapPanel.
     */
    public static int iconMain = R.mipmap.ic_main;
}
