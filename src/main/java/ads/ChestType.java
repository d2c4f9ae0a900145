/*
 * Holds every on-screen text in each language as a table, one row per language and one column per
 * term. The int constants are the column indices, so a new term needs a constant and an entry at
 * that index in every row. A new language needs a name, a code and a row, each at the same
 * position in its list. lookup turns a language code into a row through languageCodes.
 */
package ads;

import java.util.Arrays;
import java.util.List;

/**
 * Terms table: the text of each term id in each language. TextNode shows the term of its textId in
 * LanguagePanel.languageCode. languageNames and languageCodes are in the same order, and so are
 * the rows of terms.
 */
public class ChestType {
    public static final int SHOP = 0;
    public static final int REMOVE_ADS_NOTE = 1;
    public static final int SHOP_FREE = 2;
    public static final int SHOP_TITLE = 3;
    public static final int REMOVE_ADS = 4;
    public static final int GIFT_TITLE = 5;
    public static final int GIFT_SUBTITLE = 6;
    public static final int FREE_BUTTON = 7;
    public static final int SETTINGS = 8;
    public static final int PRIVACY_POLICY = 9;
    public static final int SETTINGS_REMOVE_ADS = 10;
    public static final int OK = 11;
    public static final int TITLE = 12;
    public static final int SUBTITLE = 13;
    public static final int FREE = 14;
    public static final int TOURNAMENT = 15;
    public static final int NEXT = 16;
    public static final int LEVEL = 17;
    public static final int BOARD_LEVEL = 18;
    public static final int WORDS = 19;

    public static List<String> languageNames = Arrays.asList("english", "עברית");
    public static List<String> languageCodes = Arrays.asList("en", "iw");

    /**
     * Row order follows languageCodes, and each row has one entry for each constant, 0 to 19.
     */
    private static final String[][] terms = {
        { "Shop", "any purchase remove Ads", "Free", "Shop", "Remove Ads", "Free Prize",
          "Collect free Gifts!", "Free", "Settings", "Privacy Policy", "Remove Ads", "Ok",
          "Level Won", "pick your chests", "Free", "Tournament", "Next", "Level", "level", "Words" },
        { "חנות", "כל רכישה מסירה את הפרסומות", "חינם", "חנות", "הסרת פרסומות", "פרס חינם",
          "אספו מתנות חינם!", "חינם", "הגדרות", "מדיניות פרטיות", "הסרת פרסומות", "אישור",
          "ניצחת בשלב", "בחרו תיבות", "חינם", "טורניר", "הבא", "שלב", "שלב", "מילים" },
    };

    /**
     * Throws for an unknown language code or term id.
     */
    public static String lookup(String code, int id) {
        // indexOf gives -1 for an unknown code, which fails as an array index, and an id outside
        // 0..19 fails the same way; e.g. lookup("iw", NEXT) reads row 1, column 16.
        return terms[languageCodes.indexOf(code)][id];
    }
}
