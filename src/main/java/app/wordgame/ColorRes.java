/*
 * Gives code one place to get Android color resource IDs, through public static int fields,
 * instead of reading R.color directly. The values are resource identifiers, not ARGB colors. A
 * caller must resolve them first, as LevelMapPanel.refreshLabels does with
 * getResources().getColor. The class is abstract and has only static members, so it is used
 * without instances.
 */
package app.wordgame;

/**
 * ссылки на цвета.
 */

public abstract class ColorRes {
    /**
     * The slot fields run from A to Z, and the other fields split them into groups. Each one maps
     * to the R.color entry with the same name.
     */
    public static int colorSlotA = R.color.colorSlotA;
    public static int colorSlotB = R.color.colorSlotB;
    public static int colorSlotC = R.color.colorSlotC;
    
    public static int colorSlotD = R.color.colorSlotD;
    public static int colorSlotE = R.color.colorSlotE;
    public static int colorSlotF = R.color.colorSlotF;
    public static int colorSlotG = R.color.colorSlotG;
    public static int colorSlotH = R.color.colorSlotH;
    public static int colorSlotI = R.color.colorSlotI;
    public static int colorSlotJ = R.color.colorSlotJ;
    /**
     * colorEnglish, colorSelected and colorDefault are the three backgrounds that
     * LevelMapPanel.refreshLabels chooses between for each language button.
     */
    public static int colorEnglish = R.color.colorEnglish;
    public static int colorSelected = R.color.colorSelected;
    public static int colorDefault = R.color.colorDefault;
    public static int colorSlotK = R.color.colorSlotK;
    public static int colorSlotL = R.color.colorSlotL;
    public static int colorSlotM = R.color.colorSlotM;
    public static int colorSlotN = R.color.colorSlotN;
    public static int colorSlotO = R.color.colorSlotO;
    public static int colorSlotP = R.color.colorSlotP;
    public static int colorSlotQ = R.color.colorSlotQ;
    public static int colorSlotR = R.color.colorSlotR;
    public static int colorSlotS = R.color.colorSlotS;
    
    public static int colorSlotT = R.color.colorSlotT;
    public static int colorSlotU = R.color.colorSlotU;
    public static int colorSlotV = R.color.colorSlotV;
    public static int colorSlotW = R.color.colorSlotW;
    public static int colorSlotX = R.color.colorSlotX;
    public static int colorSlotY = R.color.colorSlotY;
    public static int colorSlotZ = R.color.colorSlotZ;
    public static int overlay = R.color.overlay;
    public static int colorText = R.color.colorText;
    public static int colorPanel = R.color.colorPanel;
    public static int colorTile = R.color.colorTile;
    public static int colorCounter = R.color.colorCounter;
    public static int colorGridBackground = R.color.colorGridBackground;
    public static int colorSeparator = R.color.colorSeparator;
    public static int colorCompleted = R.color.colorCompleted;
    public static int colorFlash = R.color.colorFlash;
    public static int colorHighlight = R.color.colorHighlight;
    public static int colorPulse = R.color.colorPulse;
    /**
     * Ten numbered palette entries, each pointing to the R.color entry with the same number.
     */
    public static int colorPalette1 = R.color.colorPalette1;
    public static int colorPalette2 = R.color.colorPalette2;
    public static int colorPalette3 = R.color.colorPalette3;
    public static int colorPalette4 = R.color.colorPalette4;
    public static int colorPalette5 = R.color.colorPalette5;
    public static int colorPalette6 = R.color.colorPalette6;
    public static int colorPalette7 = R.color.colorPalette7;
    public static int colorPalette8 = R.color.colorPalette8;
    public static int colorPalette9 = R.color.colorPalette9;
    public static int colorPalette10 = R.color.colorPalette10;
}
