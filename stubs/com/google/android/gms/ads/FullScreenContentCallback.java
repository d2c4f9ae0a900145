// Stands in for Google Mobile Ads (not available here): the events of a full-screen ad's show.
package com.google.android.gms.ads;

/**
 * There is no onAdImpression or onAdClicked here, unlike the SDK's callback.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
