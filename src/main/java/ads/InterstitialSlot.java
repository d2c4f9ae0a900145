/*
 * Holds at most one interstitial ad for one ad unit and tracks its load and show state for
 * AdManager. AdManager adds time with addCredit and calls load once the time passes the threshold.
 * Load success resets the threshold, and failure raises it by 30 up to 120. Dismissal or show
 * failure releases the ad and sets AdManager's static dismissed flag so the pending callback can
 * run.
 */
package ads;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixvelin.framework.MainActivity;

public class InterstitialSlot {
    private InterstitialAd ad;
    private MainActivity activity;
    private String adUnitId ;
    public int priority;
    /**
     * threshold starts at 0, so the first load can start as soon as any time has accumulated;
     * after that it moves between baseThreshold and 120.
     */
    public float baseThreshold;
    public float threshold;
    public float accumulated;
    public boolean loading;
    public boolean showing;

    public InterstitialSlot(MainActivity activity, String unitId, int priority, float baseThreshold) {
        this.loading = false;
        this.showing = false;
        this.activity = activity;
        adUnitId= unitId;
        this.priority = priority;
        this.baseThreshold = baseThreshold;
    }

    public boolean isReadyToLoad() {
        boolean ready = false;
        // A slot that is showing, loading or already holding an ad never starts another request.
        if (!this.showing && !this.loading && this.ad == null) {
            if (this.adUnitId != null && !this.adUnitId.isEmpty()) {
                if (accumulated > threshold) {
                    ready = true;
                }

                return ready;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isReady() {
        return this.ad != null && !this.showing;
    }

    public boolean load() {
        if (!this.isReadyToLoad()) {
            return false;
        } else {
            // Accumulated time restarts at each request, so a failed request must wait past the
            // raised threshold before retrying.
            accumulated = 0;
            loading = true;
            AdRequest adRequest = AdManager.buildAdRequest();
            InterstitialAd.load(activity, this.adUnitId, adRequest, new InterstitialAdLoadCallback() {
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    handleLoaded(interstitialAd);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    handleLoadFailed(loadAdError);
                }
            });
            return true;
        }
    }

    public boolean show() {
        if (this.isReady()) {
            // showing stays true until the dismiss or show-failure handler runs, so isReady is
            // false meanwhile.
            this.showing = true;
            this.ad.show(this.activity);
            return true;
        } else {
            return false;
        }
    }

    private void handleLoaded(final InterstitialAd ad) {
        // A successful load undoes any backoff built up by earlier failures.
        threshold = baseThreshold;
        loading = false;
        this.ad = ad;
        Log.i("engine", "inter onAdLoaded " + priority);
        this.ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                handleDismissed();
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                handleShowFailed(adError);
            }

            public void onAdShowedFullScreenContent() {
                handleShown();
            }
        });
        this.ad.setOnPaidEventListener(new OnPaidEventListener() {
            public void onPaidEvent(AdValue adValue) {
                handlePaid(adValue, ad);
            }
        });
    }

    private void handleLoadFailed(LoadAdError error) {
        loading = false;
        // Back off before the next load attempt
        threshold = Math.min(120.0F, threshold + 30.0F);
        Log.i("engine", error.getMessage()+" inter priority "+priority);
        ad = null;
        if (activity != null && !activity.isDestroyed()) {
            // Setting the interstitial timer above 5 makes AdManager try again on the next tick;
            // the raised threshold still delays the real request.
            activity.adManager.interstitialTimer = 1000.0;
        }
    }

    private void handleDismissed() {
        this.showing = false;
        AdManager.interstitialDismissed = true;
        // The ad is dropped after one show, which lets isReadyToLoad allow a new request.
        this.ad = null;
        Log.d("engine", "The ad was dismissed.");
    }

    private void handleShowFailed(AdError adError) {
        this.showing = false;
        AdManager.interstitialDismissed = true;
        this.ad = null;
        Log.d("engine", "The ad failed to show.");
    }

    private void handleShown() {
        Log.d("engine", "The ad was shown.");
    }

    /**
     * Logs revenue with ad_format "inter" unless the loaded ad source instance name contains
     * "customevent". The value is micros divided by one million, so 500,000 micros is logged as
     * 0.5.
     */
    private void handlePaid(AdValue adValue, InterstitialAd ad) {
        String adUnitId = ad.getAdUnitId();
        AdapterResponseInfo responseInfo = ad.getResponseInfo().getLoadedAdapterResponseInfo();
        String adSourceName = responseInfo.getAdSourceName();
        String adSourceId = responseInfo.getAdSourceId();
        String adSourceInstanceName = responseInfo.getAdSourceInstanceName();
        String adSourceInstanceId = responseInfo.getAdSourceInstanceId();
        Bundle adapterInfo = ad.getResponseInfo().getResponseExtras();
        String mediationGroupName = adapterInfo.getString("mediation_group_name");
        String mediationGroupAbTestName = adapterInfo.getString("mediation_ab_test_name");
        String mediationGroupAbTestVariant = adapterInfo.getString("mediation_ab_test_variant");
        // Revenue from custom events is not reported
        boolean fake = adSourceInstanceName.contains("customevent");
        long revenue = adValue.getValueMicros();
        String currency = adValue.getCurrencyCode();
        Bundle analyticBundle = new Bundle();
        analyticBundle.putString("ad_format", "inter");
        analyticBundle.putString("currency", currency);
        analyticBundle.putDouble("value", revenue / 1000000.0);
        if (activity != null && !fake) {
            activity.logAdImpression(analyticBundle);
        }
    }

    public void addCredit(double amount) {
        // Called from AdManager.tick only while ads run.
        accumulated += amount;
    }
}
