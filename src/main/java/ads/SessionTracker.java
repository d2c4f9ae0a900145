/*
 * Counts the distinct days of use and keeps a numbered, timed current session. All three values
 * are loaded from the store at construction, and each change is written back. recordDailyActive
 * counts a day once per calendar date. updateSession takes the elapsed time, starts a new session
 * after a gap of over 1800 seconds, and adds the time.
 */
package ads;

import java.text.SimpleDateFormat;
import java.util.Date;

import core.ImpressionCounter;

public class SessionTracker {
    private int activeDays;
    private ImpressionCounter store;
    private int sessionNumber;
    private float sessionSeconds;

    public SessionTracker(ImpressionCounter store) {
        this.store = store;
        this.activeDays = store.getInt("activeDays");
        this.sessionNumber = store.getInt("sessionNumber");
        this.sessionSeconds = store.getFloat("sessionSeconds");
    }

    public int getActiveDays() {
        return this.activeDays;
    }

    public float getSessionSeconds() {
        return this.sessionSeconds;
    }

    public int getSessionNumber() {
        return this.sessionNumber;
    }

    public void recordDailyActive() {
        String lastDay = this.store.getString("lastActiveDay");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Dates are compared as dd/MM/yyyy strings, so the count rises only on the first call of
        // each new local date.
        if (!lastDay.equals(today)) {
            this.store.putString("lastActiveDay", today);
            this.activeDays = this.store.getInt("activeDays") + 1;
            this.store.putInt("activeDays", this.activeDays);
        }
    }

    public void updateSession(double deltaSeconds) {
        long lastTime = this.store.getLong("lastUsageTime");
        long now = System.currentTimeMillis() / 1000;
        // more than 30 minutes without use starts a new session
        if (now - lastTime > 1800) {
            this.sessionSeconds = 0.0f;
            this.sessionNumber++;
            this.store.putInt("sessionNumber", this.sessionNumber);
            this.store.putFloat("sessionSeconds", this.sessionSeconds);
        }
        this.store.putLong("lastUsageTime", now);
        if (deltaSeconds > 0.0) {
            this.sessionSeconds = (float) (this.sessionSeconds + deltaSeconds);
            this.store.putFloat("sessionSeconds", this.sessionSeconds);
        }
    }
}
