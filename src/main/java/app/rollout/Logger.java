/*
 * Sends the analytics bridge's debug and warning messages to the Android log under the tag
 * Analytics, all through one shared instance.
 */
package app.rollout;

import android.util.Log;

/** Writes the analytics bridge's messages to the Android log under one tag. */
public class Logger {

  private static final String TAG = "Analytics";
  private static final Logger LOGGER = new Logger();

  public static Logger getLogger() {
    return LOGGER;
  }

  public void debug(String message) {
    Log.d(TAG, message);
  }

  public void warn(String message) {
    Log.w(TAG, message);
  }
}
