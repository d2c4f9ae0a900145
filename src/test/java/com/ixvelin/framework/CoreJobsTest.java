/*
 * Drives the whole app through GameRun as a player would. It checks what a new player and a
 * returning player see first, and that music, the ad banner and the frame loop all stop on pause
 * and start again on resume. The checks read the live view tree: shownTexts collects the text of
 * every TextView on screen, and findBanner finds the first ad banner. Each test starts its own
 * GameRun and tearDown stops it, so a test must set the field before anything can fail.
 */
package com.ixvelin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.wordgame.LetterCell;
import app.wordgame.PlacedWord;
import app.wordgame.WordGameScreen;

/** Jobs 1 (launch) and 20 (pause and resume), through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private GameRun game;
    /**
     * Every MediaPlayer made while the create listener is set, in the order they were made; only
     * the audio test fills it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        game.stop();
    }

    /**
     * Polls up to 100 times in steps of 0.1 s, so for at most 10 s of game time, then fails if the
     * board is still not ready.
     */
    private void waitForBoard() {
        for (int i = 0; i < 100 && !game.activity.game.board.ready; i++) {
            game.run(0.1);
        }
        assertTrue(game.activity.game.board.ready);
    }

    private static void shownTexts(View view, List<String> out) {
        // A hidden view hides everything under it, so returning here leaves out text that is not
        // on screen.
        if (!view.isShown()) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void newPlayerLandsInLevelOneWithAGridOfLetters() {
        game = GameRun.start(0);
        waitForBoard();
        WordGameScreen screen = game.activity.game;
        // With no levels won the game goes straight into level 1 and skips the start screen, so no
        // "Level 1" text may show.
        assertEquals(1, screen.level);
        assertFalse(screen.board.wordSlots.isEmpty());
        for (Object o : screen.board.wordSlots) {
            PlacedWord word = (PlacedWord) o;
            StringBuilder spelled = new StringBuilder();
            for (Object c : word.cells) {
                LetterCell cell = (LetterCell) c;
                // Read in order, the visible labels of a word's cells must spell the word.
                assertTrue(cell.view.label.isShown());
                spelled.append(cell.view.label.getText());
            }
            assertEquals(word.text, spelled.toString());
        }
        List<String> texts = new ArrayList<>();
        shownTexts(game.activity.getWindow().getDecorView(), texts);
        assertFalse(texts.contains("Level 1"));
    }

    @Test
    public void returningPlayerSeesTheStartScreenWithTheNextLevel() {
        game = GameRun.start(3);
        game.run(1);
        // With three levels won the player stays on the start screen. After a second the game has
        // not started and the board is not built, and the screen shows level 4.
        assertFalse(game.activity.game.started);
        assertFalse(game.activity.game.board.ready);
        List<String> texts = new ArrayList<>();
        shownTexts(game.activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Level 4"));
    }

    @Test
    public void audioAdsAndFramesPauseAndResumeWithTheActivity() {
        // Media info for every source lets Robolectric's shadow players accept the game's sounds.
        // The create listener records each player so that the music player can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game = GameRun.start(3);
        // Tapping Play starts level 4; the ads start and the banner shows from level 1.
        double playY = game.activity.context.screen.getWorldSize().y * -0.35;
        // World y grows upward from the centre, so -0.35 of the world height is below the middle.
        // A drag that starts and ends at the same point is a tap.
        game.drag(0, playY, 0, playY);
        waitForBoard();
        assertEquals(4, game.activity.game.level);
        View banner = null;
        // The banner can show up late, so the tree is searched after each 0.1 s, for up to 5 s.
        for (int i = 0; i < 50 && banner == null; i++) {
            game.run(0.1);
            banner = findBanner(game.activity.getWindow().getDecorView());
        }
        assertNotNull(banner);
        // At this point the only player made is the music player, and it must be playing.
        assertEquals(1, players.size());
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());
        assertEquals(View.VISIBLE, banner.getVisibility());

        game.controller.pause();
        assertEquals(1, game.activity.pauseState);
        assertFalse(music.isPlaying());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Past 5 s the next tick moves the timer whether ads are on or off: no tick, no frame.
        game.activity.adManager.rewardTimer = 6;
        game.run(1);
        assertEquals(6, game.activity.adManager.rewardTimer, 0);

        game.controller.resume();
        assertEquals(0, game.activity.pauseState);
        assertTrue(music.isPlaying());
        assertEquals(View.VISIBLE, banner.getVisibility());
        game.run(1);
        // Once resumed, the frames run again and the timer drops below 6.
        assertTrue(game.activity.adManager.rewardTimer < 6);
    }

    private static View findBanner(View view) {
        // Searches depth-first and returns the first AdView it finds, or null.
        if (view instanceof com.google.android.gms.ads.AdView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
