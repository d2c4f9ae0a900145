/*
 * Implemented by EventBroadcaster and PendingPublisher, so callers can register with either one.
 */
package listeners;

/** Takes listeners for the analytics connector's events. */
public interface ListenerPublisher {

  void register(AnalyticsListener listener);
}
