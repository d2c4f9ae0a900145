/*
 * Keeps listeners in a copy-on-write list, so a listener may register while publish is iterating
 * without causing a ConcurrentModificationException. publish walks the snapshot taken when it
 * started and calls each listener in registration order on the caller's thread.
 */
package events;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.AnalyticsListener;
import listeners.ListenerPublisher;

/** Hands each event the connector reports to every registered listener. */
public class EventBroadcaster implements ListenerPublisher {

  private final List<AnalyticsListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void register(AnalyticsListener listener) {
    listeners.add(listener);
  }

  public void publish(String name, Bundle params) {
    for (AnalyticsListener listener : listeners) {
      listener.onEvent(name, params);
    }
  }
}
