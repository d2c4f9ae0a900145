/*
 * Serves as a thin adapter: BatchingEventLogger calls logEvent once per queued event when it
 * flushes, and each call goes straight to the connector with no queuing or checks.
 */
package events;

import android.os.Bundle;

import connector.AnalyticsConnector;

/** Sends the app's events to the connector under the "clx" origin. */
public class ConnectorEventSource {

  private final AnalyticsConnector connector;

  public ConnectorEventSource(AnalyticsConnector connector) {
    this.connector = connector;
  }

  public void logEvent(String name, Bundle params) {
    connector.logEvent("clx", name, params);
  }
}
