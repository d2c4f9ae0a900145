/*
 * Queues events under the object's lock. When the first event of an empty batch arrives, it posts
 * one delayed flush to the main looper, and events logged before that flush runs join the same
 * batch. flush swaps in a fresh list under the lock and forwards the old one outside it. Delivery
 * therefore never blocks logging, and events logged during delivery start a new timer.
 */
package events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects events and hands them to the event source together, on the main thread, once the
 * interval after the first event of a batch has passed.
 */
public class BatchingEventLogger implements EventLogger {

  private final ConnectorEventSource eventSource;
  private final long delayMillis;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private List<Pair<String, Bundle>> batch = new ArrayList<>();

  public BatchingEventLogger(ConnectorEventSource eventSource, int interval, TimeUnit unit) {
    this.eventSource = eventSource;
    // Converted once here, so every post uses milliseconds as Handler.postDelayed expects.
    this.delayMillis = unit.toMillis(interval);
  }

  @Override
  public synchronized void logEvent(String name, Bundle params) {
    // Only an empty batch posts a flush, so a burst of events shares one timer instead of one per
    // event.
    if (batch.isEmpty()) {
      handler.postDelayed(this::flush, delayMillis);
    }
    batch.add(new Pair<>(name, params));
  }

  private void flush() {
    List<Pair<String, Bundle>> events;
    synchronized (this) {
      // Swapping the list rather than clearing it lets the loop below run without the lock. It
      // also leaves the batch empty, so the next logEvent schedules a new flush.
      events = batch;
      batch = new ArrayList<>();
    }
    for (Pair<String, Bundle> event : events) {
      eventSource.logEvent(event.first, event.second);
    }
  }
}
