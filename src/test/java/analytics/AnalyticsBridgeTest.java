/*
 * Tests the analytics path end to end. The game's own bridge must send a level-win event. A bridge
 * built on a local connector shows events logged before the connector is ready reaching only the
 * log. Listeners registered before and after that point both receive the batched events that
 * follow.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ixvelin.framework.GameRun;
import connector.LocalConnector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import provider.ConnectorRegistry;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    private GameRun game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void winningLevelOneSendsLevelWin1() {
        game = GameRun.start(0);
        List<String> got = new ArrayList<>();
        game.activity.analytics.getListenerRegistrar().register((name, params) -> got.add(name));
        game.winLevel();
        // Three game seconds cover the win sequence plus the batching delay before the event
        // reaches listeners.
        game.run(3);
        assertTrue(got.toString(), got.contains("level_win_1"));
    }

    @Test
    public void batchesEventsAndCarriesListenersAcrossAvailability() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        LocalConnector connector = new LocalConnector();
        AnalyticsBridge bridge = new AnalyticsBridge(new ConnectorRegistry(connector));
        List<String> before = new ArrayList<>();
        List<String> after = new ArrayList<>();
        bridge.getListenerRegistrar().register((name, params) -> before.add(name));
        bridge.getEventLogger().logEvent("early", new Bundle());
        // Idling lets the connector become ready, so only events logged before this point take the
        // log-only path.
        looper.idle();
        bridge.getListenerRegistrar().register((name, params) -> after.add(name));
        bridge.getEventLogger().logEvent("one", new Bundle());
        bridge.getEventLogger().logEvent("two", new Bundle());
        // 499 ms is just short of the batch delay, so nothing is sent yet. One more millisecond
        // releases both events in the order they were logged.
        looper.idleFor(Duration.ofMillis(499));
        assertTrue(connector.events.isEmpty());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("one", "two"), connector.events);
        // The connector reports each event back to the listeners, so both lists match what it
        // received, including the listener registered before it was ready.
        assertEquals(connector.events, before);
        assertEquals(connector.events, after);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("early")));
        assertFalse(connector.events.contains("early"));
    }
}
