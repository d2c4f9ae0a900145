/*
 * register stores nothing and only writes a debug line; holding on to the listener is left to the
 * caller.
 */
package listeners;

import app.rollout.Logger;

/**
 * Placeholder until the connector is available; AnalyticsBridge keeps the listeners it is given and
 * moves them to the broadcaster then.
 */
public class PendingPublisher implements ListenerPublisher {

  @Override
  public void register(AnalyticsListener listener) {
    Logger.getLogger().debug("AnalyticsConnector not available yet; listener kept until it is.");
  }
}
