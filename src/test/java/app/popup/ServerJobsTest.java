/*
 * Robolectric tests that run the game against GameRun's local server. They cover the tournament
 * standing on the win panel, the first-start grants, the profile name rules, and behaviour when
 * the server is unreachable or returns an error page. Server replies arrive on other threads, so
 * await sleeps real time between small game steps, and several checks also sleep or run extra
 * seconds. Shared state is the game and ctx pair set by start. The static
 * GameServerClient.adsEnabled flag is reset in tearDown because the start-up reply turns it on.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ScrollView;

import ads.GameContext;
import com.ixvelin.framework.GameRun;
import com.ixvelin.framework.GameServerClient;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import scene.ImageNode;
import scene.RelativeNode;
import scene.SceneNode;
import scene.TextNode;

/** Jobs 4, 14 and 15: the win panel's standing, the profile panel and the server calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private GameRun game;
    private GameContext ctx;

    @After
    public void tearDown() {
        GameServerClient.adsEnabled = false;
        if (game != null) game.stop();
    }

    private void start(int levels) {
        game = GameRun.start(levels);
        ctx = game.activity.context;
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Lets game time pass in small steps until done, giving the server's replies real time. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each turn sleeps 10 ms and then runs 0.02 s of game time, so it gives up after about 5
        // real seconds and returns quietly. The test's asserts then report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            game.run(0.02);
        }
    }

    /** Shows the win panel as a won level does and waits for the tournament's reply. */
    private void showWinPanel(int stars) throws InterruptedException {
        // The pending score and stars are set before the panel opens, so the panel submits these
        // values when it appears.
        winPanel().setPending(100, stars);
        ctx.panels.pushPanel(PanelManager.PanelType.winPanelTournament);
        ctx.panels.popPanel();
        // tournament.submitting stays true until the server's reply has been handled.
        await(() -> !ctx.services.tournament.submitting);
    }

    private TournamentScreen winPanel() {
        return (TournamentScreen) ctx.panels.getPanel(PanelManager.PanelType.winPanelTournament);
    }

    private static ImageNode node(BasePanel panel, String imageId) {
        for (Object o : panel.children2) {
            if (o instanceof ImageNode && imageId.equals(((ImageNode) o).imageId)) return (ImageNode) o;
        }
        // Fails the test with the missing image id instead of returning null.
        throw new AssertionError(imageId);
    }

    private String myRank() throws Exception {
        // Reads two private fields: the panel's own row, then that row's displayed rank text.
        return (String) get(get(winPanel(), "myRow"), "rankString");
    }

    /** Clicks OK on the profile panel with the given name and waits for the answer. */
    private void submitName(ProfileScreen profile, String name) throws InterruptedException {
        // Resetting clears any earlier toast, so it cannot end the wait below before the new
        // answer arrives.
        ShadowToast.reset();
        profile.nameField.setText(name);
        node(profile, "btn_green").image.performClick();
        // A refusal or error shows a toast, while an accepted name closes the profile. Either one
        // ends the wait.
        await(() -> ShadowToast.getTextOfLatestToast() != null || ctx.panels.topPanel != profile);
    }

    @Test
    public void winningALevelReportsItAndMovesThePlayerUpTheTournament() throws Exception {
        // Stored tournament values are seeded before launch. Winning three stars then brings the
        // score from 10 to 13.
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
            .putInt("tour_score", 10).putInt("tour_last", 10).commit();
        start(0);
        game.winLevel();
        await(() -> ctx.panels.topPanel == winPanel());
        await(() -> !ctx.services.tournament.submitting);
        // Eight more seconds let the stars, score and rank-move animations finish.
        game.run(8);
        assertEquals(1, game.server.levelReports.size());
        // The server records the level as the string "1".
        assertEquals("1", game.server.levelReports.get(0).getString("level"));
        TournamentScreen panel = winPanel();
        assertSame(panel, ctx.panels.topPanel);
        int stars = 0;
        for (Object o : panel.children2) {
            // Counts only the visible front stars, so a three-star win shows 3.
            if (o instanceof ImageNode && "star_front".equals(((ImageNode) o).imageId) && ((ImageNode) o).visible) stars++;
        }
        assertEquals(3, stars);
        assertEquals(Integer.toString(game.activity.game.levelScore),
            ((TextNode) get(panel, "scoreText")).label.getText().toString());
        // 13 stars overtake Tiago's 12: the row moves from the fifth place to the fourth.
        assertEquals(13, ctx.services.tournament.score);
        assertEquals("4", myRank());
        // The green button closes the win panel and starts level 2.
        node(panel, "btn_green").image.performClick();
        await(() -> game.activity.game.level == 2);
        assertEquals(null, ctx.panels.topPanel);
        assertEquals(2, game.activity.game.level);
    }

    @Test
    public void firstStartGrantsCoinsAndBoostersOnceAndAsksTheServer() throws Exception {
        // Starts from false so the await can see the server's start-up reply switch ads on.
        GameServerClient.adsEnabled = false;
        start(0);
        await(() -> ctx.storage.getInt("coins") == 200 && GameServerClient.adsEnabled);
        assertEquals(200, ctx.storage.getInt("coins"));
        // The first start grants 200 coins and 2 of each of the three boosters.
        for (int b = 0; b < 3; b++) assertEquals(2, ctx.storage.getInt("booster" + b));
        assertTrue(GameServerClient.adsEnabled);
        String country = java.util.Locale.getDefault().getCountry();
        // The country comes from the default locale, and "WW" is used when the locale has no
        // country.
        assertEquals(country.isEmpty() ? "WW" : country, ctx.profile.getCountryCode());
        // Changing booster0 and sending start-up again checks that the grant is not repeated.
        // booster0 stays 1 and coins stay 200.
        ctx.storage.putInt("booster0", 1);
        ctx.server.sendStartUp();
        // The sleep gives the server thread time to answer before game time runs.
        Thread.sleep(300);
        game.run(1);
        assertEquals(200, ctx.storage.getInt("coins"));
        assertEquals(1, ctx.storage.getInt("booster0"));
    }

    /** Opens the profile from the win panel's edit button; a new name and avatar show on return. */
    @Test
    public void profileSavesNameAndAvatarShownOnTheWinPanel() throws Exception {
        start(0);
        await(() -> game.activity.game.board.ready);
        game.activity.game.completeLevel();
        await(() -> ctx.panels.topPanel == winPanel());
        await(() -> !ctx.services.tournament.submitting);
        game.run(8);
        TournamentScreen panel = winPanel();
        TournamentScreen.UserRow row = (TournamentScreen.UserRow) get(panel, "myRow");
        TournamentScreen.UserRow.getNameRow(row).image.performClick();
        game.run(1);
        ProfileScreen profile = (ProfileScreen) ctx.panels.topPanel;
        for (Object o : profile.children2) {
            // The avatar grid is the ScrollView's first child inside a RelativeNode. Its sixth
            // view is avatar 5.
            if (o instanceof RelativeNode && ((RelativeNode) o).layout.getChildAt(0) instanceof ScrollView) {
                ViewGroup grid = (ViewGroup) ((ScrollView) ((RelativeNode) o).layout.getChildAt(0)).getChildAt(0);
                grid.getChildAt(5).performClick();
            }
        }
        // An accepted name closes the profile and returns to the same win panel, whose row now
        // shows the new name and avatar.
        submitName(profile, "Newbie");
        assertEquals("Newbie", ctx.storage.getString("nickname"));
        assertEquals(5, ctx.storage.getInt("avatar"));
        assertSame(panel, ctx.panels.topPanel);
        assertEquals("Newbie", get(row, "nameString"));
        assertEquals(5, get(row, "avatarId"));
    }

    @Test
    public void profileRefusesShortTakenAndReservedNames() throws Exception {
        start(0);
        ctx.panels.pushPanel(PanelManager.PanelType.userProfilePanel);
        ctx.panels.popPanel();
        game.run(1);
        ProfileScreen profile = (ProfileScreen) ctx.panels.topPanel;
        // Each pair is an input name and the toast it must produce: too short, already taken on
        // the server, and reserved.
        String[][] cases = {{"ab", "minimum 3 characters"}, {"Marta", "choose different name"}, {"admin", "choose different name"}};
        for (String[] c : cases) {
            submitName(profile, c[0]);
            // The input name is the assert message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertSame(profile, ctx.panels.topPanel);
        }
        // No refused name is saved, so the nickname stays empty.
        assertEquals("", ctx.storage.getString("nickname"));
    }

    @Test
    public void serverDownGrantsNothingAndKeepsTheGameRunning() throws Exception {
        game = new GameRun();
        // The server is started only to obtain a URL and is then stopped, so every call goes to an
        // address nobody answers.
        System.setProperty("game.server.url", game.server.start());
        game.server.stop();
        // The activity is built by hand after the property is set, so it reads the dead server URL
        // when it starts.
        game.controller = Robolectric.buildActivity(com.ixvelin.framework.MainActivity.class).setup();
        game.activity = game.controller.get();
        ctx = game.activity.context;
        game.run(2);
        // With no reply, nothing is granted and the country stays "WW".
        assertEquals(0, ctx.storage.getInt("insnt"));
        assertEquals(0, ctx.storage.getInt("coins"));
        assertEquals("WW", ctx.profile.getCountryCode());
        TournamentScreen panel = winPanel();
        showWinPanel(3);
        game.run(5);
        // The tournament marks itself offline and the win panel shows no_wifi.
        assertTrue(ctx.services.tournament.offline);
        assertTrue(node(panel, "no_wifi").visible);
        ctx.panels.pushPanel(PanelManager.PanelType.userProfilePanel);
        ctx.panels.popPanel();
        game.run(1);
        submitName((ProfileScreen) ctx.panels.topPanel, "Newbie");
        // A profile submit answers with an "error" toast, and the activity keeps running rather
        // than finishing.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertFalse(game.activity.isFinishing());
        game.run(1);
    }

    /** A server that answers with an error page leaves the country unknown, so it is asked again. */
    @Test
    public void anErrorPageLeavesTheCountryUnknown() throws Exception {
        // An HttpServer with no contexts answers every request with 404. Port 0 picks a free port.
        com.sun.net.httpserver.HttpServer notFound = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        notFound.start();
        game = new GameRun();
        System.setProperty("game.server.url", "http://127.0.0.1:" + notFound.getAddress().getPort() + "/");
        game.controller = Robolectric.buildActivity(com.ixvelin.framework.MainActivity.class).setup();
        game.activity = game.controller.get();
        game.run(0.5);
        // The real sleep lets the request thread receive the 404 before the next game step.
        Thread.sleep(1000);
        game.run(0.5);
        notFound.stop(0);
        assertEquals("WW", game.activity.context.profile.getCountryCode());
    }

    /** Rank layout from the server's entries (60, 45, 30, 12, 4): no move, and a move to the top. */
    @Test
    public void rankLayoutKeepsOrMovesThePlayerByScore() throws Exception {
        start(0);
        TournamentScreen panel = winPanel();
        // Three stars leave the player in sixth place with no row swap, so swapTimer is not
        // positive.
        showWinPanel(3);
        game.run(6);
        assertEquals("6", myRank());
        assertTrue((double) get(panel, "swapTimer") <= 0);
        // A score of 60 moves the player to first place, and the podium's first name becomes the
        // player's while the former leader drops to second.
        showWinPanel(60);
        game.run(8);
        assertEquals("1", myRank());
        @SuppressWarnings("unchecked")
        List<TextNode> podium = (List<TextNode>) get(panel, "podiumNames");
        assertEquals("Player", podium.get(0).label.getText().toString());
        assertEquals("Marta", podium.get(1).label.getText().toString());
    }
}
