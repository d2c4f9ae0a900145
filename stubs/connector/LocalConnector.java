// Stand-in for the analytics SDK's connector: keeps the events logged to it and reports each one to
// the listener registered for every origin.
package connector;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalConnector implements AnalyticsConnector {

  /** Names of the events logged, in order. */
  public final List<String> events = new ArrayList<>();
  private final Map<String, ConnectorListener> listeners = new LinkedHashMap<>();

  @Override
  public synchronized void logEvent(String origin, String name, Bundle params) {
    events.add(name);
    for (ConnectorListener listener : listeners.values()) {
      listener.onEvent(name, params);
    }
  }

  @Override
  public synchronized ConnectorListener registerListener(String origin, ConnectorListener listener) {
    if (listeners.containsKey(origin)) {
      return null;
    }
    listeners.put(origin, listener);
    return listener;
  }
}
