/*
 * Holds nine drawable resource IDs, slots A to I, each pointing at an R.drawable entry. Like
 * ColorRes, these are IDs to resolve through resources, not drawables.
 */
package app.wordgame;

/**
 * ссылки на drawable-ресурсы
 */
public abstract class DrawableRes {
    public static int drawableSlotA = R.drawable.aslot;
    public static int drawableSlotB = R.drawable.bslot;
    public static int drawableSlotC = R.drawable.cslot;
    public static int drawableSlotD = R.drawable.dslot;
    public static int drawableSlotE = R.drawable.eslot;
    public static int drawableSlotF = R.drawable.fslot;
    public static int drawableSlotG = R.drawable.gslot;
    public static int drawableSlotH = R.drawable.hslot;
    public static int drawableSlotI = R.drawable.islot;
}
