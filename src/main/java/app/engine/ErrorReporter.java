/*
 * Writes a caught exception, with its stack trace, to the Android error log under the tag engine.
 */
package app.engine;

import android.util.Log;

public class ErrorReporter {
    public static void logException(Exception e) {
        Log.e("engine", "exception", e);
    }
}
