// Stands in for Google Mobile Ads (not available here): what interstitial and rewarded ads share (a stand-in
// class, not the SDK's): the unit, the callbacks, the load answer and the show, reported on the main thread.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers a load with the ad, or with no fill. */
    protected static <AdT> void answer(final AdLoadCallback<AdT> callback, final AdT ad) {
        MobileAds.post(new Runnable() {
            public void run() {
                if (MobileAds.noFill) {
                    callback.onAdFailedToLoad(MobileAds.noFillError());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /** Reports the show: shown, the paid impression, the reward if one is earned, then closed. */
    protected void present(final Runnable earned) {
        // Every show succeeds at once, even a second show of the same ad, which the SDK refuses
        // through onAdFailedToShowFullScreenContent; no impression or click is reported.
        MobileAds.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (paidListener != null) {
                    paidListener.onPaidEvent(new AdValue(1000, "USD"));
                }
                if (earned != null) {
                    earned.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }
}
