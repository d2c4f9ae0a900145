/*
 * Holds at most one rewarded ad for one ad unit and tracks its load and show state for AdManager.
 * Loading is paced by accumulated time against a threshold that resets on success and rises by 30,
 * up to 120, on failure. Showing sets AdManager's static reward flag when the user earns the
 * reward. Dismissal or show failure releases the ad and sets the shared dismissed flag.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixvelin.framework.MainActivity;

public class RewardedSlot {
    private RewardedAd ad;
    private MainActivity activity;
    private String adUnitId ;
    public int priority;
    public float baseThreshold;
    /**
     * Starts at 0 and is reset by AdManager after each rewarded show to baseThreshold plus any
     * granted credit.
     */
    public float threshold;
    public float accumulated;
    public boolean loading;
    public boolean showing;

    public RewardedSlot(MainActivity activity, String unitId, int priority, float baseThreshold) {
        this.loading = false;
        this.showing = false;
        this.activity = activity;
        adUnitId = unitId;
        this.priority = priority;
        this.baseThreshold = baseThreshold;
    }

    public boolean isReadyToLoad() {
        boolean ready = false;
        // A request can start only when the slot is idle, empty, has a non-empty unit id and its
        // accumulated time exceeds the threshold.
        if (!this.showing && !this.loading && this.ad == null) {
            if (this.adUnitId != null && !this.adUnitId.isEmpty() && accumulated > threshold) {
                ready = true;
            }

            return ready;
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
            // Accumulated time restarts here, so a failed request waits for the raised threshold
            // before retrying.
            accumulated = 0;
            loading = true;
            AdRequest adRequest = AdManager.buildAdRequest();
            RewardedAd.load(activity, this.adUnitId, adRequest, new RewardedAdLoadCallback() {
                public void onAdLoaded(RewardedAd rewardedAd) {
                    handleLoaded(rewardedAd);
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
            this.showing = true;
            // The reward flag is read by AdManager.tick, which then runs the pending reward
            // callback once.
            this.ad.show(this.activity, new OnUserEarnedRewardListener() {
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdManager.rewardEarned = true;
                    Log.d("engine", "The user earned the reward.");
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void handleLoaded(final RewardedAd ad) {
        // A successful load clears backoff, but AdManager may raise the threshold again after the
        // next show.
        threshold = baseThreshold;
        loading = false;
        this.ad = ad;
        Log.i("engine", "rewarded onAdLoaded " + priority);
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
        threshold = Math.min(120, threshold + 30) ;
        Log.i("engine", error.getMessage()+" rewarded priority "+priority);
        ad = null;
        if (activity != null && !activity.isDestroyed()) {
            // Sets AdManager's rewarded timer above its limit so the next tick retries, gated by
            // this slot's raised threshold.
            activity.adManager.rewardTimer = 1000.0;
        }
    }

    private void handleDismissed() {
        this.showing = false;
        // Sets the same static flag that interstitial slots use, and the ad is dropped so a new
        // one can be requested.
        AdManager.interstitialDismissed = true;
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
     * Logs revenue with ad_format "reward" unless the loaded ad source instance name contains
     * "customevent". The value is micros divided by one million, so 2,000,000 micros is logged as
     * 2.0.
     */
    private void handlePaid(AdValue adValue,  RewardedAd ad) {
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
        analyticBundle.putString("ad_format", "reward");
        analyticBundle.putString("currency", currency);
        analyticBundle.putDouble("value", revenue / 1000000.0);
        if (activity != null && !fake) {
            activity.logAdImpression(analyticBundle);
        }

    }

    public void addCredit(double amount) {
        // Called by AdManager.tick with the frame delta while ads run.
        accumulated += amount;
    }
}
