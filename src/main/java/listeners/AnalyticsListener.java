/*
 * Called by EventBroadcaster.publish, once per event, on the publishing thread.
 */
package listeners;

import android.os.Bundle;

/** Receives the events the analytics connector reports. */
public interface AnalyticsListener {

  void onEvent(String name, Bundle params);
}
