// Stand-in for the analytics SDK's component registry: the connector becomes available on a later
// turn of the main looper, as the SDK's does once it has started.
package provider;

import android.os.Handler;
import android.os.Looper;

import connector.AnalyticsConnector;

public class ConnectorRegistry {

  private final AnalyticsConnector connector;

  public ConnectorRegistry(AnalyticsConnector connector) {
    this.connector = connector;
  }

  public void whenAvailable(Callback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onAvailable(() -> connector));
  }

  public interface Callback {

    void onAvailable(DeferredConnector deferred);
  }
}
