// Stands in for Google Mobile Ads (not available here): a loaded rewarded ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Nulls go unchecked here, unlike the SDK's load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answer(callback, new RewardedAd(adUnitId));
    }

    /** The user watches to the end and earns the reward, unless a test set MobileAds.closeEarly. */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        present(MobileAds.closeEarly ? null : new Runnable() {
            public void run() {
                listener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
