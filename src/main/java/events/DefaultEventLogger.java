/*
 * Drops every event after writing its name at debug level, so parameters are never recorded and
 * nothing reaches the connector.
 */
package events;

import android.os.Bundle;

import app.rollout.Logger;

/** In use until the connector is available: events only go to the local log. */
public class DefaultEventLogger implements EventLogger {

  @Override
  public void logEvent(String name, Bundle params) {
    Logger.getLogger().debug("AnalyticsConnector not available; event logged locally: " + name);
  }
}
