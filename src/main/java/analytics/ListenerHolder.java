/*
 * Receives analytics events from the connector and republishes them, with name and parameters
 * unchanged, through the broadcaster.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;
import events.EventBroadcaster;
import events.EventLogger;

/** The bridge's listener on the connector: passes the connector's events to the broadcaster. */
public class ListenerHolder implements AnalyticsConnector.ConnectorListener {

  private EventBroadcaster broadcaster;
  private EventLogger eventLogger;

  public void setBroadcaster(EventBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  public void setEventLogger(EventLogger eventLogger) {
    this.eventLogger = eventLogger;
  }

  @Override
  public void onEvent(String name, Bundle params) {
    // setBroadcaster must run before the connector calls back, since the broadcaster is used here
    // without a null check.
    broadcaster.publish(name, params);
  }
}
