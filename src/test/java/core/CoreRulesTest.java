/*
 * Checks three things on an app started as a new player: how the screen helper maps coordinates,
 * where the board sits while a banner shows, and the music switch. setUp hooks Robolectric's media
 * players before the launch, so the music player made at start-up is the first one recorded.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.ixvelin.framework.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import ads.GameContext;
import scene.Vector2;

/** The geometry and audio rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private GameRun game;
    private GameContext context;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game = GameRun.start(0);
        context = game.activity.context;
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void worldAndPixelCoordinatesRoundTrip() {
        InterstitialManager screen = context.screen;
        Vector2 pixels = screen.getPixelSize();
        // The world is 1000 units wide and as tall as the pixel aspect ratio gives: a 720 by 1280
        // pixel screen is 1000 by about 1777.8 units.
        assertEquals(1000 * pixels.y / pixels.x, screen.getWorldSize().y, 1e-9);
        int[][] points = {{0, 0}, {(int) pixels.x, (int) pixels.y}, {17, 301}};
        // Going from pixels to world and back must give the same pixel, at both corners and at an
        // uneven point.
        for (int[] p : points) {
            Vector2 world = screen.toWorld(p[0], p[1]);
            assertEquals(p[0], screen.toScreenX(world.x), 1e-6);
            assertEquals(p[1], screen.toScreenY(world.y), 1e-6);
        }
        // The top-left pixel maps to (-500, half the world height), so the origin is at the centre
        // and y grows upward.
        Vector2 topLeft = screen.toWorld(0, 0);
        assertEquals(-500, topLeft.x, 1e-9);
        assertEquals(screen.getWorldSize().y / 2, topLeft.y, 1e-9);
        // The layer and the root are two different views, and both are direct children of the
        // context's root view.
        ViewGroup a = screen.getLayer(), b = screen.getRoot();
        assertNotSame(a, b);
        assertSame(context.rootView, a.getParent());
        assertSame(context.rootView, b.getParent());
    }

    @Test
    public void boardIsLiftedOnlyWhileABannerShows() {
        InterstitialManager screen = context.screen;
        float density = game.activity.getResources().getDisplayMetrics().density;
        // A 50 dp banner in world units is taken off the resting 5. At density 2 on a screen 720
        // pixels wide, 100 px is about 138.9 units, which gives about -133.9.
        double lifted = 5 - 50 * density * 1000 / screen.getPixelSize().x;
        context.adConfig.bannerMinLevel = 3;
        context.adConfig.bannerActive = 1;
        // The board lifts only when the banner is active, the level is at least bannerMinLevel and
        // no "noads" flag is saved. Level 2, or any other condition not met, leaves it at 5.
        assertEquals(lifted, screen.getBoardOffset(0, 3).y, 1e-9);
        assertEquals(5, screen.getBoardOffset(0, 2).y, 0);
        context.adConfig.bannerActive = 0;
        assertEquals(5, screen.getBoardOffset(0, 3).y, 0);
        context.adConfig.bannerActive = 1;
        context.storage.putInt("noads", 1);
        assertEquals(5, screen.getBoardOffset(0, 3).y, 0);
    }

    @Test
    public void musicFollowsItsSwitchAcrossPauses() {
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());
        // Switching the music off saves musicOff as 1 and stops the player, and a pause and resume
        // must not start it again.
        context.audio.toggleMusic();
        assertEquals(1, context.storage.getInt("musicOff"));
        assertFalse(music.isPlaying());
        game.controller.pause();
        game.controller.resume();
        assertFalse(music.isPlaying());
        context.audio.toggleMusic();
        assertTrue(music.isPlaying());
    }
}
