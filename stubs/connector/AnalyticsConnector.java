// Stand-in for the analytics SDK's connector interface: logs events and takes one listener per origin.
package connector;

import android.os.Bundle;

public interface AnalyticsConnector {

  void logEvent(String origin, String name, Bundle params);

  /** Returns the registered listener as its handle, or null when the origin already has one. */
  ConnectorListener registerListener(String origin, ConnectorListener listener);

  interface ConnectorListener {

    void onEvent(String name, Bundle params);
  }
}
