/*
 * Lists the game's sound effect resource ids as static fields. Some names share a file: click and
 * CLICK are one sound, and BUTTON_CLICK is the same resource as RawRes.buttonClick. STAR_1 to
 * STAR_3 and COMBO_1 to COMBO_5 form numbered series.
 */
package app.wordgame;

/**
 * Sound ids: files in res/raw, played through GameContext.audio. click and CLICK are the same
 * sound.
 */
public abstract class SoundEvent {
    public static int click = R.raw.click;
    public static int CLICK = R.raw.click;
    public static int BUTTON_CLICK = R.raw.button_click;
    public static int REWARD = R.raw.reward;
    public static int success = R.raw.success;
    public static int powerUp = R.raw.power_up;
    public static int FAIL = R.raw.fail;
    public static int STAR_1 = R.raw.star_1;
    public static int STAR_2 = R.raw.star_2;
    public static int STAR_3 = R.raw.star_3;
    public static int COUNTER_TICK = R.raw.counter_tick;
    public static int COMBO_1 = R.raw.combo_1;
    public static int COMBO_2 = R.raw.combo_2;
    public static int COMBO_3 = R.raw.combo_3;
    public static int COMBO_4 = R.raw.combo_4;
    public static int COMBO_5 = R.raw.combo_5;
}
