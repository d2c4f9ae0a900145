/*
 * Checks SessionTracker against the shared store. A day already recorded counts once however often
 * it is recorded again. A session continues while the last usage time is within 30 minutes, adding
 * the seconds passed in, and starts over once that time is older. The second test drives the game
 * screen to show that the 30-minute session event is sent once per session, and again after a new
 * session starts.
 */
package ads;

import static org.junit.Assert.assertEquals;

import com.ixvelin.framework.GameRun;
import core.ImpressionCounter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private GameRun game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void countsDistinctDaysAndStartsSessionAfterThirtyMinutes() {
        ImpressionCounter storage = new ImpressionCounter(RuntimeEnvironment.getApplication());
        SessionTracker sessions = new SessionTracker(storage);
        // A past day is stored first, so the first call counts a new day and the second call, on
        // the same day, does not.
        storage.putString("lastActiveDay", "01/01/2000");
        sessions.recordDailyActive();
        sessions.recordDailyActive();
        assertEquals(1, sessions.getActiveDays());

        sessions.updateSession(5);
        long now = storage.getLong("lastUsageTime");
        int number = sessions.getSessionNumber();
        // 100 seconds back is still within the session, so the number stays the same and the
        // seconds add up: 5 + 2 = 7.
        storage.putLong("lastUsageTime", now - 100);
        sessions.updateSession(2);
        assertEquals(number, sessions.getSessionNumber());
        assertEquals(7f, sessions.getSessionSeconds(), 0.01f);
        // 1801 seconds is one second past 30 minutes, so this update starts a new session whose
        // length is just the 1 second passed in.
        storage.putLong("lastUsageTime", now - 1801);
        sessions.updateSession(1);
        assertEquals(number + 1, sessions.getSessionNumber());
        assertEquals(1f, sessions.getSessionSeconds(), 0.01f);
    }

    @Test
    public void sendsEachSessionLengthEventOnceASession() {
        game = GameRun.start(0);
        List<String> got = new ArrayList<>();
        game.activity.analytics.getListenerRegistrar().register((name, params) -> got.add(name));
        WinPanelBase screen = game.activity.game;
        // Level 6 is above the 5 in the event name.
        screen.level = 6;
        screen.update(1801);
        // A further update in the same session must not send the event a second time.
        screen.update(11);
        // Gives the batched analytics events time to flush, since the logger holds them for half a
        // second.
        game.run(0.6);
        assertEquals(1, Collections.frequency(got, "session_time_30_minlevel_5"));
        long last = game.activity.context.storage.getLong("lastUsageTime");
        // Moving the last usage time back past 30 minutes forces a new session, which lets the
        // event fire once more.
        game.activity.context.storage.putLong("lastUsageTime", last - 1801);
        screen.update(1801);
        game.run(0.6);
        assertEquals(2, Collections.frequency(got, "session_time_30_minlevel_5"));
    }
}
