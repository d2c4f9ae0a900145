/*
 * Routes analytics events and listener registrations to whichever logger and publisher are
 * current, and replaces both once the connector registry reports a connector. Until then listeners
 * go to the initial publisher and, while that is a PendingPublisher, are also remembered in
 * pendingListeners. When the connector arrives, a ListenerHolder is registered with it; if that
 * succeeds, the remembered listeners move into a new EventBroadcaster and a batching logger takes
 * over, both swapped under the object lock. The getters hand out lambdas that read the fields at
 * each call, so callers keep working across the swap.
 */
package analytics;

import provider.ConnectorRegistry;
import provider.DeferredConnector;

import android.os.Bundle;

import app.rollout.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import connector.AnalyticsConnector;

import events.BatchingEventLogger;
import events.ConnectorEventSource;
import events.DefaultEventLogger;
import events.EventBroadcaster;
import events.EventLogger;

import listeners.AnalyticsListener;
import listeners.ListenerPublisher;
import listeners.PendingPublisher;

/** Helps interact with a {@link AnalyticsConnector} supporting events and listeners. */
public class AnalyticsBridge {

  private final ConnectorRegistry connectorProvider;
  /**
   * Volatile so that logEvent, which reads the field without the lock, sees the replacement made
   * in onConnectorAvailable.
   */
  private volatile ListenerPublisher dispatcher;
  /**
   * Guarded by this object's lock; filled only while dispatcher is still a PendingPublisher, and
   * replayed into the broadcaster when the connector arrives.
   */
  private final List<AnalyticsListener> pendingListeners;
  private volatile EventLogger eventLogger;


  public AnalyticsBridge(ConnectorRegistry connectorProvider) {
    // Starts with a PendingPublisher, so listeners are remembered until the connector arrives.
    this(connectorProvider, new PendingPublisher(), new DefaultEventLogger());
  }

  public AnalyticsBridge(
          ConnectorRegistry connectorProvider,
          ListenerPublisher dispatcher,
          EventLogger eventLogger) {
    this.connectorProvider = connectorProvider;
    this.dispatcher = dispatcher;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;
    // All fields are assigned before subscribing, because the callback reads pendingListeners and
    // rewrites dispatcher and eventLogger.
    subscribeWhenAvailable();
  }

  private void subscribeWhenAvailable() {
    connectorProvider.whenAvailable(deferred -> onConnectorAvailable(deferred));
  }

  private void logEvent(String name, Bundle params) {
    eventLogger.logEvent(name, params);
  }

  private void addListener(AnalyticsListener analyticsListener) {
    // Shares the monitor with the swap in onConnectorAvailable, so a listener either lands in
    // pendingListeners before they are copied or is registered with the new broadcaster.
    synchronized (this) {
      if (dispatcher instanceof PendingPublisher) {
        pendingListeners.add(analyticsListener);
      }
      // The listener also goes to the current publisher, not only to the pending list.
      dispatcher.register(analyticsListener);
    }
  }

  /**
   * Once Analytics is available, register the pending {@link AnalyticsListener}s and the event
   * logger.
   */
  private void onConnectorAvailable(DeferredConnector deferred) {
    Logger.getLogger().debug("AnalyticsConnector now available.");
    AnalyticsConnector analyticsConnector = deferred.get();
    ConnectorEventSource eventSource = new ConnectorEventSource(analyticsConnector);
    // The holder is registered with the connector first; its broadcaster and logger are set only
    // after registration succeeds.
    ListenerHolder listenerHolder = new ListenerHolder();

    if (registerCrashlyticsListener(analyticsConnector, listenerHolder) != null) {
      Logger.getLogger().debug("Registered Firebase Analytics listener.");
      EventBroadcaster broadcaster = new EventBroadcaster();

      // Events are sent to the connector through a batcher with a 500 ms window.
      BatchingEventLogger batchedEventLogger =
              new BatchingEventLogger(
                      eventSource, 500, TimeUnit.MILLISECONDS);
      // Same lock as addListener, since AnalyticsBridge.this is the same object as this there.
      synchronized (AnalyticsBridge.this) {
        for (AnalyticsListener pending : pendingListeners) {
          broadcaster.register(pending);
        }
        listenerHolder.setBroadcaster(broadcaster);
        listenerHolder.setEventLogger(batchedEventLogger);
        dispatcher = broadcaster;
        eventLogger = batchedEventLogger;
      }
    } else {
      // On failure nothing is swapped, so events keep going to the initial logger and listeners
      // keep accumulating.
      Logger.getLogger()
              .warn(
                      "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  /**
   * Registers the listener holder under the "clx" origin, falling back to the "crash" origin.
   * Returns null when neither registration succeeded.
   */
  private static AnalyticsConnector.ConnectorListener registerCrashlyticsListener(
          AnalyticsConnector connector, ListenerHolder listenerHolder) {
    // Tries the "clx" origin first, then "crash"; the warning is logged only when the fallback
    // succeeds.
    AnalyticsConnector.ConnectorListener listener =
            connector.registerListener("clx", listenerHolder);
    if (listener == null) {
      Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      listener =
              connector.registerListener("crash", listenerHolder);
      if (listener != null) {
        Logger.getLogger()
                .warn(
                        "A new version of the Google Analytics for Firebase SDK is now available. "
                                + "For improved performance and compatibility with Crashlytics, "
                                + "please update to the latest version.");
      }
    }
    return listener;
  }

  public EventLogger getEventLogger() {
    // The lambda reads eventLogger on each call rather than capturing the logger current now.
    return (name, params) -> logEvent(name, params);
  }

  public ListenerPublisher getListenerRegistrar() {
    // Same late binding for the publisher, so listeners added after the swap go straight to the
    // broadcaster.
    return listener -> addListener(listener);
  }
}
