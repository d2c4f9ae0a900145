/*
 * Checks the word game's rules on a running app: how buildGridFor places words, which words a
 * level asks for, how score, combo and stars grow, and the terms shown for each language. Most
 * tests call start() first so that a screen exists. The language code is a static shared by every
 * test; a check sets it and tearDown puts it back to "en". Grid checks compare each word's cell
 * positions in the PlacedWord entries, which the builder adds to the list it is given, with the
 * letters in the grid rows it returns.
 */
package app.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.ChestType;
import ads.LanguagePanel;
import com.ixvelin.framework.GameRun;

/** Rules the word game's jobs rest on: grid building, words by level, score, combo and stars, terms. */
@RunWith(RobolectricTestRunner.class)
public class WordRulesTest {

    /**
     * Both fields stay null in tests that never call start(), which is why tearDown checks game
     * before stopping it.
     */
    GameRun game;
    WordGameScreen screen;

    void start() {
        game = GameRun.start(0);
        screen = game.activity.context.gameState;
    }

    /**
     * The language code is reset here because it is static: a test that set "iw" would otherwise
     * leave it set for the next test.
     */
    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
        LanguagePanel.languageCode = "en";
    }

    /**
     * The words go in as a fresh ArrayList, so the builder never gets the fixed-size list from
     * Arrays.asList. placed fills with PlacedWord entries. The grid comes back as rows of
     * one-string cells, or as null when a word does not fit.
     */
    ArrayList build(List<String> words, int cells, ArrayList placed, int level) {
        return WordGameScreen.buildGridFor(screen, new ArrayList(words), cells, placed, 1.0, level);
    }

    /** Steps [row, column] used by the placed words over many grids. */
    Set<List<Integer>> steps(String code, int level) {
        LanguagePanel.languageCode = code;
        Set<List<Integer>> steps = new HashSet<List<Integer>>();
        // Forty grids of five four-letter words give each allowed step many chances to turn up.
        // The set equality in the test needs every allowed step to be seen at least once and no
        // other step to appear.
        for (int i = 0; i < 40; i++) {
            ArrayList placed = new ArrayList();
            build(Arrays.asList("ABCD", "EFGH", "IJKL", "MNOP", "QRST"), 8, placed, level);
            for (Object o : placed) {
                PlacedWord w = (PlacedWord) o;
                // The step is the difference between a word's first two cells: rows 2 then 3 and
                // columns 4 then 4 give [1, 0].
                steps.add(Arrays.asList((Integer) w.rows.get(1) - (Integer) w.rows.get(0),
                        (Integer) w.columns.get(1) - (Integer) w.columns.get(0)));
            }
        }
        return steps;
    }

    /**
     * Pairs the arguments in order, so dirs(1, 0, 0, 1) is the set {[1, 0], [0, 1]}; it needs an
     * even count.
     */
    static Set<List<Integer>> dirs(int... steps) {
        Set<List<Integer>> set = new HashSet<List<Integer>>();
        for (int i = 0; i < steps.length; i += 2) {
            set.add(Arrays.asList(steps[i], steps[i + 1]));
        }
        return set;
    }

    @Test
    public void gridDirectionsFollowLevelAndReadingDirection() {
        start();
        // rows run rightward, columns downward
        assertEquals(dirs(1, 0), steps("en", 3));
        // For "iw" the first coordinate of each forward step is -1 where English has 1, and the
        // diagonals added at later levels mirror the same way.
        assertEquals(dirs(-1, 0), steps("iw", 1));
        assertEquals(dirs(1, 0, 0, 1), steps("en", 5));
        assertEquals(dirs(-1, 0, 0, 1), steps("iw", 4));
        Set<List<Integer>> straight = dirs(1, 0, -1, 0, 0, 1, 0, -1);
        assertEquals(straight, steps("en", 10));
        assertEquals(straight, steps("iw", 6));
        Set<List<Integer>> english = dirs(1, 0, -1, 0, 0, 1, 0, -1, 1, 1, 1, -1);
        assertEquals(english, steps("en", 11));
        assertEquals(dirs(1, 0, -1, 0, 0, 1, 0, -1, -1, 1, -1, -1), steps("iw", 15));
        // Adding the two remaining diagonals gives all eight steps, which English has by level 16
        // and "iw" by level 30.
        english.addAll(dirs(-1, 1, -1, -1));
        assertEquals(english, steps("en", 16));
        assertEquals(english, steps("iw", 30));
    }

    @Test
    public void gridCrossesOnEqualLettersGrowsAndKeepsMarksInOneCell() {
        start();
        List<String> words = Arrays.asList("CAT", "TAN", "ANT", "NAP", "PAN", "TAP");
        int shared = 0;
        // Each grid's six three-letter words take 18 letter slots. Each cell two words share
        // lowers the count of used cells by one, so shared adds up the crossings over all 20
        // grids.
        for (int i = 0; i < 20; i++) {
            ArrayList placed = new ArrayList();
            ArrayList grid = build(words, 3, placed, 16);
            Set<List<Integer>> used = new HashSet<List<Integer>>();
            for (Object o : placed) {
                PlacedWord w = (PlacedWord) o;
                for (int c = 0; c < w.text.length(); c++) {
                    int row = (Integer) w.rows.get(c), column = (Integer) w.columns.get(c);
                    // Each letter must sit in the cell at its position in the word, so two words
                    // can share a cell only where their letters are equal.
                    assertEquals(w.text.substring(c, c + 1), ((ArrayList) grid.get(row)).get(column));
                    used.add(Arrays.asList(row, column));
                }
            }
            shared += 18 - used.size();
        }
        assertTrue(shared > 0);

        ArrayList placed = new ArrayList();
        // A ten-letter word still goes into a grid asked for at size 7, which comes back with 10
        // rows. A 17-letter word gives null instead.
        assertEquals(10, build(Arrays.asList("ABCDEFGHIJ"), 7, placed, 1).size());
        assertEquals(1, placed.size());
        assertNull(build(Arrays.asList("ABCDEFGHIJKLMNOPQ"), 7, new ArrayList(), 1));

        LanguagePanel.languageCode = "iw";
        placed = new ArrayList();
        // The Hebrew word with its vowel marks fills 4 cells. Each letter keeps its marks in one
        // cell, as the checks on the first and third cells show.
        ArrayList grid = build(Arrays.asList("שָׁלוֹם"), 0, placed, 1);
        PlacedWord w = (PlacedWord) placed.get(0);
        assertEquals(4, w.rows.size());
        assertEquals("שָׁ", ((ArrayList) grid.get((Integer) w.rows.get(0))).get((Integer) w.columns.get(0)));
        assertEquals("וֹ", ((ArrayList) grid.get((Integer) w.rows.get(2))).get((Integer) w.columns.get(2)));
    }

    @Test
    public void wordsGrowInNumberAndLengthWithLevel() {
        start();
        for (int level : new int[] { 1, 40 }) {
            // Level 1 asks for 3 distinct words of at most 4 letters, and level 40 for 10 distinct
            // words of at most 12 letters.
            ArrayList words = screen.wordProvider.getWords(level);
            assertEquals(level == 1 ? 3 : 10, words.size());
            assertEquals(words.size(), new HashSet(words).size());
            for (Object word : words) {
                assertTrue((String) word, ((String) word).length() <= (level == 1 ? 4 : 12));
            }
        }
    }

    @Test
    public void scoreGrowsWithComboAndStarsWithProgress() {
        start();
        WordGameScreen.setTimeLimit(screen, 1000);
        // Each five-letter word found in a row adds 40 more than the one before, 200 then 240, 280
        // and 320, for totals of 200, 440, 720 and 1040.
        int[] scores = { 200, 440, 720, 1040 };
        int[] stars = { 0, 1, 1, 2 };
        for (int i = 0; i < 4; i++) {
            screen.onWordFound(new PlacedWord("ABCDE"));
            assertEquals(scores[i], screen.levelScore);
            assertEquals(stars[i], screen.board.scoreBar.starCount);
        }
        // After 9 seconds with no find, the next word adds only 200 again (1040 to 1240), so the
        // combo has run out; that total reaches 3 stars.
        game.run(9);
        screen.onWordFound(new PlacedWord("ABCDE"));
        assertEquals(1240, screen.levelScore);
        assertEquals(3, screen.board.scoreBar.starCount);
    }

    @Test
    public void termsFollowLanguageAndUnknownTermIsEmpty() {
        LanguagePanel.languageCode = "iw";
        // A term id gives its text in the current language. An id with no term gives an empty
        // string, not null and not an exception.
        assertEquals("שלב", LanguagePanel.getTerm(ChestType.LEVEL));
        assertEquals("", LanguagePanel.getTerm(99));
    }
}
