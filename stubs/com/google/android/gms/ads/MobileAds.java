// Stands in for Google Mobile Ads (not available here): the SDK's entry point. No network: the SDK starts at
// once, every load answers with a placeholder ad, and every callback comes on the main thread, as the SDK's do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Stand-in only: a test sets it so that loads fail with "no fill", as the service answers when it has no ad. */
    public static boolean noFill;
    /** Stand-in only: a test sets it so that the user closes a rewarded ad before earning its reward. */
    public static boolean closeEarly;
    public static boolean appMuted;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            public void run() {
                // An empty status; no adapters start.
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** Stand-in only: runs r on the main thread. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in only: the error of a load that gets no ad. */
    public static LoadAdError noFillError() {
        return new LoadAdError("No fill.");
    }
}
