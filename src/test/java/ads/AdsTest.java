/*
 * Robolectric tests of the ad flow, run on a game started through GameRun. Tests set the MobileAds
 * flags noFill and closeEarly to make loads fail or rewarded ads close early. Ad settings are
 * stored as JSON under "ads_config" before the game starts. Time is driven with game.run, tick and
 * the main-looper idle helper, and views are found by walking the window's view tree. The cases
 * cover when ads begin, how a stored tier is picked and its units ordered, back-off after failed
 * loads, one full-screen load at a time, rewards only when earned, and the interstitial's gap,
 * level and noads rules.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvelin.framework.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.wordgame.LetterCell;
import app.wordgame.R;
import core.ImpressionCounter;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private GameRun game;

    @After
    public void tearDown() {
        // These static flags outlive a test, so they are reset after each one to keep a no-fill or
        // early close from leaking into the next test.
        MobileAds.noFill = false;
        MobileAds.closeEarly = false;
        // game stays null in tests that never start one, such as the config test.
        if (game != null) {
            game.stop();
        }
    }

    /** One tier of the stored ad settings; the other fields are the ones every test keeps. */
    private static String tier(int maxSession, int interGap, String inters, String rewards) {
        // Every other field stays fixed, with all minimum levels at 1 and banners on, so tiers
        // differ only in maxSession, interGap and their unit lists.
        return "{\"maxSession\":" + maxSession + ",\"bannerStartDelay\":0,\"bannerActive\":1,\"bannerMinLevel\":1,"
                + "\"interMinLevel\":1,\"rewardMinLevel\":1,\"nativeMinLevel\":1,\"interGap\":" + interGap
                + ",\"interLoadGap\":35,\"rewardGap\":0,\"rewardLoadGap\":0,\"nativeGap\":0,\"nativeLoadGap\":1,"
                + "\"adsUnits\":{\"banner\":\"b\",\"native\":\"n\",\"inters\":[" + inters + "],\"rewards\":[" + rewards + "]}}";
    }

    private static ImpressionCounter store() {
        return new ImpressionCounter(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock, which
        // delivers callbacks the ad code has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, Class<?> type, String text) {
        // Matches only views that are shown, so hidden banners and panels are skipped. When text
        // is given the view must be a TextView, because the cast is unchecked.
        if (type.isInstance(v) && v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        // Searches depth-first in child order, so the first shown match in drawing order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(Class<?> type, String text) {
        return find(game.activity.getWindow().getDecorView(), type, text);
    }

    @Test
    public void adsStartAfterTheFirstWonLevel() {
        store().putString("ads_config", "{\"sessionsData\":[" + tier(100, 90, "{\"id\":\"i\",\"priority\":1}",
                "{\"id\":\"r\",\"priority\":1,\"networkid\":0}") + "]}");
        game = GameRun.start(0);
        AdManager ads = game.activity.adManager;
        java.util.List<String> formats = new java.util.ArrayList<>();
        game.activity.analytics.getListenerRegistrar().register((name, params) -> {
            if (name.equals("ad_impression")) formats.add(params.getString("ad_format"));
        });
        game.winLevel();
        game.run(2);
        // After the first win only the level counter "mlc" changes; ad setup and the banner wait
        // until the next level starts.
        assertFalse(ads.initStarted);
        assertNull(find(AdView.class, null));
        assertEquals(1, store().getInt("mlc"));
        // Next on the win panel (the button under its label) starts level 2
        View next = find(TextView.class, "Next");
        ViewGroup panel = (ViewGroup) next.getParent();
        // The clickable view sits just before the label in the panel, so the click goes to the
        // sibling at the label's index minus one.
        panel.getChildAt(panel.indexOfChild(next) - 1).performClick();
        // Polls in tenths of a second, for up to 30 game seconds, until a rewarded ad is ready and
        // the pacer holds a loaded ad.
        for (int i = 0; i < 300 && !(ads.hasRewardReady() && ads.pacer.loadedAd != null); i++) {
            game.run(0.1);
        }
        assertTrue(ads.initStarted);
        AdView banner = (AdView) find(AdView.class, null);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        game.run(1);
        // Using formats as the message shows what was reported if the banner impression is
        // missing.
        assertTrue(formats.toString(), formats.contains("banner"));
        assertTrue(ads.hasRewardReady());
        assertNotNull(ads.pacer.loadedAd);
        AtomicInteger rewarded = new AtomicInteger();
        // Returns true once an ad is shown; the callback runs only after the reward is earned,
        // here within half a game second.
        assertTrue(game.activity.game.tryShowReward(rewarded::incrementAndGet));
        game.run(0.5);
        assertEquals(1, rewarded.get());
        // the win panel of level 2 shows the loaded native ad
        game.winLevel();
        game.run(2);
        assertEquals(2, store().getInt("mlc"));
        TextView headline = game.activity.findViewById(R.id.adHeadline);
        assertTrue(headline.isShown());
        assertEquals("Ad", headline.getText().toString());
        // it lies over the board: its layer comes after the grid's in the root view
        View cell = ((LetterCell) ((java.util.List<?>) game.activity.game.board.tileRows.get(0)).get(0)).view.label;
        assertTrue(layerIndex(headline) > layerIndex(cell));
    }

    /** The index among the root view's children of the layer that holds v, or -1. */
    private int layerIndex(View v) {
        ViewGroup root = game.activity.context.rootView;
        // Climbs until the parent is the root. A view outside the root ends at the top of its own
        // tree, where indexOfChild returns -1.
        while (v.getParent() instanceof View && v.getParent() != root) {
            v = (View) v.getParent();
        }
        return root.indexOfChild(v);
    }

    @Test
    public void storedSettingsPickTheTierByActiveDaysAndOrderUnits() {
        ImpressionCounter s = store();
        String inters = "{\"id\":\"i1\",\"priority\":1},{\"id\":\"i2\",\"priority\":5},{\"id\":\"i1\",\"priority\":9}";
        String rewards = "{\"id\":\"r1\",\"priority\":2,\"networkid\":0},{\"id\":\"r2\",\"priority\":4,\"networkid\":3}";
        s.putString("ads_config", "{\"sessionsData\":[" + tier(3, 3, inters, rewards) + "," + tier(30, 30, inters, rewards)
                + "," + tier(7, 7, inters, rewards) + "]}");
        AdConfig config = null;
        // active days -> the interGap of the tier picked
        for (int[] c : new int[][] {{0, 3}, {7, 7}, {40, 30}, {5, 7}}) {
            // Each pair is a stored day count and the interGap expected. 0 gives 3, 7 gives 7, 5
            // gives 7 and 40 gives 30. This requires picking the tier with the smallest maxSession
            // not below the day count, or the largest tier when the count is beyond them all,
            // whatever the storage order.
            s.putInt("activeDays", c[0]);
            // A new AdConfig and SessionTracker are built each round, so the stored day count is
            // read fresh.
            config = new AdConfig(s, new SessionTracker(s));
            config.loadAdConfig();
            assertEquals(c[1], config.interGap);
        }
        // The duplicate id i1 becomes one entry that keeps priority 9. Units come out highest
        // priority first: i1 (9) before i2 (5), and r2 (4) before r1 (2).
        assertEquals(2, config.interUnits.size());
        AdUnitEntry first = (AdUnitEntry) config.interUnits.get(0);
        assertEquals("i1", first.id);
        assertEquals(9, first.priority);
        assertEquals("i2", ((AdUnitEntry) config.interUnits.get(1)).id);
        AdUnitEntry reward = (AdUnitEntry) config.rewardUnits.get(0);
        assertEquals("r2", reward.id);
        assertEquals(3, reward.networkId);
    }

    @Test
    public void failedLoadsBackOffFrom30To120UntilOneSucceeds() {
        game = GameRun.start(0);
        MobileAds.noFill = true;
        InterstitialSlot s = new InterstitialSlot(game.activity, "x", 0, 35);
        RewardedSlot r = new RewardedSlot(game.activity, "y", 0, 10);
        for (int want : new int[] {30, 60, 90, 120, 120}) {
            // Each round adds 200 credits, more than the largest threshold of 120, so every load
            // call starts a request. With noFill each failure raises the threshold by 30, up to
            // 120.
            s.addCredit(200);
            r.addCredit(200);
            assertTrue(s.load());
            assertTrue(r.load());
            idle();
            assertEquals(want, s.threshold, 0);
            assertEquals(want, r.threshold, 0);
            assertFalse(s.isReady());
        }
        MobileAds.noFill = false;
        s.addCredit(100);
        // With the threshold at 120, one addition of 100 is refused and a second one lets the load
        // start. A success then sets the threshold back to the 35 given to the constructor.
        assertFalse(s.load());
        s.addCredit(100);
        assertTrue(s.load());
        idle();
        assertTrue(s.isReady());
        assertEquals(35, s.threshold, 0);
    }

    private AdManager startAds() {
        game = GameRun.start(10);
        AdManager m = game.activity.adManager;
        m.initialize();
        // Waits up to 2 game seconds for initialize to create the pacer, since that happens later
        // rather than within the call.
        for (int i = 0; i < 100 && m.pacer == null; i++) {
            game.run(0.02);
        }
        return m;
    }

    @Test
    public void oneFullScreenLoadAtATimeAndRewardOnlyWhenEarned() {
        AdManager m = startAds();
        m.tick(6);
        idle();
        assertTrue(m.hasRewardReady());
        AtomicInteger done = new AtomicInteger();
        // the interstitial waited while the rewarded ad loaded, so none is shown
        assertFalse(m.tryShowInterstitialThen(done::incrementAndGet));
        // When nothing is shown the callback runs at once, so done reaches 1 without any ad
        // closing.
        assertEquals(1, done.get());

        // With closeEarly the rewarded ad closes before its reward, so the callback must not run,
        // and a rewarded ad must still be ready afterwards.
        MobileAds.closeEarly = true;
        AtomicInteger rewarded = new AtomicInteger();
        assertTrue(game.activity.game.tryShowReward(rewarded::incrementAndGet));
        idle();
        m.tick(0.1);
        idle();
        assertEquals(0, rewarded.get());
        MobileAds.closeEarly = false;
        assertTrue(m.hasRewardReady());
        assertTrue(game.activity.game.tryShowReward(rewarded::incrementAndGet));
        idle();
        m.tick(0.1);
        assertEquals(1, rewarded.get());
    }

    @Test
    public void interstitialNeedsGapAndLevelAndNoadsStopsAds() {
        AdManager m = startAds();
        WinPanelBase g = game.activity.game;
        g.showBanner();
        idle();
        AdView banner = (AdView) find(AdView.class, null);
        assertNotNull(banner);
        m.tick(6);
        idle();
        m.tick(10);
        idle();
        AtomicInteger closed = new AtomicInteger();
        // A timer of 60 is refused and 100 accepted. At 100, a level counter of 9 is still refused
        // and 10 passes.
        g.adTimer = 60;
        assertFalse(g.tryShowInterstitial(closed::incrementAndGet));
        assertEquals(1, closed.get());
        g.adTimer = 100;
        store().putInt("mlc", 9);
        assertFalse(g.tryShowInterstitial(closed::incrementAndGet));
        assertEquals(2, closed.get());
        store().putInt("mlc", 10);
        assertTrue(g.tryShowInterstitial(closed::incrementAndGet));
        // A shown interstitial holds back the callback until the ad closes, so the count stays at
        // 2 until the next tick.
        assertEquals(2, closed.get());
        idle();
        m.tick(0.1);
        assertEquals(3, closed.get());

        // From grantCoins(0) on, the test expects ads to stay off: the banner hides, showBanner no
        // longer reveals it, and interstitials are refused.
        m.tick(40);
        idle();
        g.grantCoins(0);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        g.showBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        g.adTimer = 100;
        assertFalse(g.tryShowInterstitial(closed::incrementAndGet));
        assertEquals(4, closed.get());
    }
}
