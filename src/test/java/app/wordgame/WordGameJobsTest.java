/*
 * Robolectric tests that play the word-search level through the running MainActivity. start sets
 * the shared game, context and screen fields. awaitGrid waits for a new word list, and the helpers
 * then drag between letter cells, click buttons found by their bitmap, or read visible letters.
 * Results are checked in the board's state, in storage keys and in view colours, visibility and
 * scale. tearDown stops the game and restores the static language code to "en".
 */
package app.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.ChestType;
import ads.GameContext;
import ads.LanguagePanel;
import app.popup.BoosterPopup;
import com.ixvelin.framework.GameRun;

/** Jobs 2, 3, 4, 5 and 13 through the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WordGameJobsTest {

    GameRun game;
    GameContext context;
    WordGameScreen screen;

    void start(int levelsWon) {
        game = GameRun.start(levelsWon);
        context = game.activity.context;
        screen = context.gameState;
    }

    @After
    public void tearDown() {
        game.stop();
        LanguagePanel.languageCode = "en";
    }

    /** Waits for a new grid: the board's word list is replaced. */
    void awaitGrid(Object oldSlots) {
        // Ends once the board is ready with a word list that differs from oldSlots, passing null
        // waits for the first grid. It stops after 300 steps of 0.1 s, which is 30 game seconds,
        // and the assert fails if no new grid appeared.
        for (int i = 0; i < 300 && (screen.board.wordSlots == oldSlots || !screen.board.ready); i++) {
            game.run(0.1);
        }
        assertTrue(screen.board.ready && screen.board.wordSlots != oldSlots);
    }

    void drag(PlacedWord word, int from, int to) {
        // Drags between the screen positions of two cells of the word, given by index in the
        // word's cell order.
        scene.Vector2 a = ((LetterCell) word.cells.get(from)).view.getAbsolutePosition();
        scene.Vector2 b = ((LetterCell) word.cells.get(to)).view.getAbsolutePosition();
        game.drag(a.x, a.y, b.x, b.y);
    }

    /** Words shortest first, so no drag passes over a longer unfound word's prefix first. */
    ArrayList<PlacedWord> wordsByLength() {
        ArrayList<PlacedWord> words = new ArrayList<PlacedWord>(screen.board.wordSlots);
        // List.sort is stable, so words of equal length keep their board order.
        words.sort(Comparator.comparingInt(w -> w.cells.size()));
        return words;
    }

    static View find(View view, Predicate<View> test) {
        // Depth-first preorder search that returns the first match or null.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void click(String imageId) {
        // Compares bitmaps with ==, so a button matches only when it shows the same Bitmap
        // instance that loadBitmap returns. With no match, performClick throws
        // NullPointerException.
        find(context.rootView.getRootView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() == context.assets.loadBitmap(imageId)).performClick();
        game.run(0.5);
    }

    static String spelled(PlacedWord word) {
        StringBuilder s = new StringBuilder();
        for (Object cell : word.cells) {
            // Every cell of a built word must be visible.
            assertTrue(((LetterCell) cell).view.visible);
            s.append(((LetterCell) cell).letter);
        }
        return s.toString();
    }

    /** Letters of each row of visible tiles. */
    ArrayList<String> rowsText() {
        ArrayList<String> rows = new ArrayList<String>();
        for (Object row : screen.board.tileRows) {
            StringBuilder s = new StringBuilder();
            for (Object cell : (ArrayList) row) {
                // Hidden cells add nothing and fully hidden rows are dropped, so rowsText lists
                // only the visible letters.
                s.append(((LetterCell) cell).view.visible ? ((LetterCell) cell).letter : "");
            }
            if (s.length() > 0) {
                rows.add(s.toString());
            }
        }
        return rows;
    }

    @Test
    public void playBuildsLevelOfCurrentLanguageWords() {
        // Two won levels make Play build level 3, which has three words of one to four capital
        // letters.
        start(2);
        Object before = screen.board.wordSlots;
        screen.panel.mainButton.image.performClick();
        awaitGrid(before);
        assertEquals(3, screen.level);
        assertEquals(3, screen.board.wordSlots.size());
        for (Object o : screen.board.wordSlots) {
            PlacedWord word = (PlacedWord) o;
            assertTrue(word.text, word.text.matches("[A-Z]{1,4}"));
            assertEquals(word.text, spelled(word));
        }
    }

    @Test
    public void dragMarksWordBothWaysButNotOtherLetters() {
        start(0);
        awaitGrid(null);
        PlacedWord word = wordsByLength().get(0);
        // Stopping one cell short of the end marks nothing and scores nothing.
        drag(word, 0, word.cells.size() - 2);
        assertFalse(word.solved);
        assertFalse(word.line.visible);
        assertEquals(0, screen.levelScore);

        // Dragging from the last cell back to the first solves the word. The score is 40 per
        // letter, so a three-letter word gives 120.
        drag(word, word.cells.size() - 1, 0);
        assertTrue(word.solved);
        assertTrue(word.line.visible);
        assertEquals(context.activity.getResources().getColor(ColorRes.colorCompleted), word.label.label.getCurrentTextColor());
        assertEquals(word.text.length() * 40, screen.levelScore);
    }

    @Test
    public void findingAllWordsWinsLevel() {
        start(0);
        awaitGrid(null);
        for (PlacedWord word : wordsByLength()) {
            drag(word, 0, word.cells.size() - 1);
            assertTrue(word.text, word.solved);
        }
        // Six seconds let the win finish: mlc becomes 1, the level gets three stars, and only the
        // success sound is loaded.
        game.run(6);
        assertEquals(1, context.storage.getInt("mlc"));
        assertEquals(3, screen.levelStars);
        // the win sounds a success, not a failure
        java.util.Map<?, ?> sounds = (java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(context.audio, "sounds");
        assertTrue(sounds.containsKey(SoundEvent.success));
        assertFalse(sounds.containsKey(SoundEvent.FAIL));
    }

    @Test
    public void boostersWorkSpendOneAndOpenShopWhenOut() {
        start(0);
        awaitGrid(null);
        // hint_btn spends booster1, remove_letter_btn spends booster2 and spin_btn spends
        // booster0.
        context.storage.putInt("booster1", 2);
        context.storage.putInt("booster2", 2);
        context.storage.putInt("booster0", 1);

        click("hint_btn");
        PlacedWord revealed = (PlacedWord) screen.board.wordSlots.get(0);
        assertTrue(revealed.revealed);
        assertEquals(context.activity.getResources().getColor(ColorRes.colorFlash),
                ((LetterCell) revealed.cells.get(0)).view.label.getCurrentTextColor());
        assertEquals(1, context.storage.getInt("booster1"));

        click("remove_letter_btn");
        assertEquals(1, context.storage.getInt("booster2"));
        game.run(3);
        int hidden = 0;
        for (Object row : screen.board.tileRows) {
            for (Object cell : (ArrayList) row) {
                // Removed letters shrink in scaleX, so after three seconds a scale below 0.01
                // counts as hidden.
                hidden += ((LetterCell) cell).view.label.getScaleX() < 0.01 ? 1 : 0;
            }
        }
        assertTrue(hidden > 0);

        // spin mirrors the grid: its rows come back in reverse order
        ArrayList<String> rows = rowsText();
        click("spin_btn");
        assertEquals(0, context.storage.getInt("booster0"));
        // Waits up to 3 s for the spin's animations to finish before comparing rows.
        for (int i = 0; i < 30 && screen.board.pendingAnimations.get() > 0; i++) {
            game.run(0.1);
        }
        java.util.Collections.reverse(rows);
        assertEquals(rows, rowsText());
        // and the board takes a drag again
        PlacedWord word = (PlacedWord) screen.board.wordSlots.get(1);
        drag(word, 0, word.cells.size() - 1);
        assertTrue(word.solved);

        // a level restarted during a spin takes drags again
        context.storage.putInt("booster0", 1);
        click("spin_btn");
        // Restarting while the spin's animations are still pending must still leave a board that
        // accepts drags.
        assertTrue(screen.board.pendingAnimations.get() > 0);
        Object before = screen.board.wordSlots;
        screen.startLevel(screen.level);
        awaitGrid(before);
        word = wordsByLength().get(0);
        drag(word, 0, word.cells.size() - 1);
        assertTrue(word.solved);

        // booster0 is now 0, so the spin opens the booster shop instead.
        click("spin_btn");
        assertTrue(context.panels.topPanel instanceof BoosterPopup);
    }

    @Test
    public void switchingLanguageChangesTermsAndRestartsLevel() {
        // a switch in settings during level 1 restarts it with the new language's words
        start(0);
        awaitGrid(null);
        Object before = screen.board.wordSlots;
        click("settings_btn");
        Spinner spinner = (Spinner) find(context.rootView.getRootView(), v -> v instanceof Spinner);
        // Selecting "iw" in settings restarts level 1 with the new words.
        spinner.setSelection(ChestType.languageCodes.indexOf("iw"));
        awaitGrid(before);
        assertEquals("iw", context.storage.getString("languageCode"));
        assertEquals(1, screen.level);
        String settings = ChestType.lookup("iw", ChestType.SETTINGS);
        // The settings title must show the "iw" SETTINGS term.
        assertNotNull(find(context.rootView.getRootView(), v -> v instanceof TextView && settings.equals(((TextView) v).getText().toString())));
        for (Object o : screen.board.wordSlots) {
            // Every word text must consist of characters from the Unicode Hebrew block.
            assertTrue(((PlacedWord) o).text.matches("[\\u0590-\\u05FF]+"));
        }
        // a choice in the start screen's list shows in the settings spinner
        game.stop();
        // A fresh game with two won levels shows the start screen's language list. Clicking the
        // visible English name must be reflected in the settings spinner's selection.
        start(2);
        String english = ChestType.languageNames.get(ChestType.languageCodes.indexOf("en"));
        find(context.rootView.getRootView(), v -> v instanceof TextView && v.isShown()
                && english.equals(((TextView) v).getText().toString())).performClick();
        click("settings_btn");
        spinner = (Spinner) find(context.rootView.getRootView(), v -> v instanceof Spinner);
        assertEquals(ChestType.languageCodes.indexOf("en"), spinner.getSelectedItemPosition());
    }
}
