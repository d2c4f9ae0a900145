// Stand-in for androidx.core.widget.TextViewCompat (AndroidX core library): the one call the
// project makes, handed on to TextView's own auto-size API (Android 8.0 and later).
package androidx.core.widget;

import android.os.Build;
import android.widget.TextView;

public final class TextViewCompat {
    public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int minSize, int maxSize,
            int stepGranularity, int unit) {
        // Does nothing below Android 8.0; AndroidX still sizes AppCompat views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, unit);
        }
    }
}
