/*
 * Holds the resource id of the button click sound from res/raw.
 */
package app.wordgame;

/**
 * Sound id: a file in res/raw.
 */
public abstract class RawRes {
    public static int buttonClick = R.raw.button_click;
}
