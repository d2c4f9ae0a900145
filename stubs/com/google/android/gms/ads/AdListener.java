// Stands in for Google Mobile Ads (not available here): the load events of a banner or native ad.
package com.google.android.gms.ads;

/**
 * Only load events here; the SDK's listener also has click, open, close and impression callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
