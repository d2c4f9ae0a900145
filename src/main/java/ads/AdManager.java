/*
 * Runs the app's ads: one banner plus lists of interstitial and rewarded slots, driven by a
 * game-loop style tick. initialize starts the Mobile Ads SDK on a background thread, and
 * completion builds the slots from AdConfig on the UI thread. Each tick adds elapsed time to every
 * slot and to three timers. When a timer passes its limit, at most one slot is asked to preload,
 * and only one kind of full-screen ad loads at a time. Show requests store a callback that a later
 * tick runs once the slots' handlers set the static dismissed or reward flags.
 */
package ads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixvelin.framework.AdmobCustomAdapter;
import com.ixvelin.framework.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import core.ImpressionCounter;

public class AdManager implements OnInitializationCompleteListener {
    private MainActivity activity;
    private RelativeLayout bannerContainer;
    private AdView bannerView = null;
    private AdConfig config;
    private ImpressionCounter counter;
    /**
     * -1 until showBanner or hideBanner is called; updateBanner treats it like hidden, so no
     * banner is built before showBanner.
     */
    private int bannerMode = -1;
    /**
     * 1 means ads run; it starts at 0, so nothing loads, shows or accrues time until resumeAds is
     * called.
     */
    private int adsMode = 0;
    /**
     * Becomes 1 only in setUpSlots, after SDK initialization has completed.
     */
    private int adsReady = 0;
    public boolean initStarted;
    /**
     * Set by the slots' dismiss and show-failure handlers and read and cleared by tick, which
     * hands the ad's completion back to the tick thread.
     */
    public static boolean interstitialDismissed;
    public static boolean rewardEarned;
    /**
     * Measured in the same units as the delta passed to tick; a value above 5 makes tick try a
     * preload.
     */
    public double interstitialTimer = 0;
    public double rewardTimer = 0;
    private double nativeTimer = 0;
    /**
     * Filled in config order, and every scan below walks the slots in that order.
     */
    private ArrayList interstitialSlots = new ArrayList();
    private ArrayList rewardSlots = new ArrayList();
    public AdPacer pacer = null;
    private Runnable pendingInterstitialCallback = null;
    private Runnable pendingRewardCallback = null;
    /**
     * Extra wait added to rewarded thresholds after the next rewarded show; set by
     * grantRewardCredit.
     */
    private float rewardCredit = 0;

    public AdManager(MainActivity activity, RelativeLayout container, AdConfig config, ImpressionCounter counter) {
        this.activity = activity;
        this.bannerContainer = container;
        this.config = config;
        this.counter = counter;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void initialize() {
        // initStarted makes repeat calls do nothing, so the SDK is initialized at most once.
        if (!this.initStarted) {
            this.initStarted = true;
            AdmobCustomAdapter.SetInstance(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Initialization runs off the main thread, and its result comes back through
                    // onInitializationComplete on this object.
                    MobileAds.initialize(activity, AdManager.this);
                }
            }).start();
        }
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        // Moves work back to the UI thread because setUpSlots may create and attach the banner
        // view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpSlots();
            }
        });
    }

    private void setUpSlots() {
        // Set before updateBanner so a banner already requested with showBanner can be built right
        // away.
        adsReady = 1;
        MobileAds.setAppMuted(true);
        updateBanner();
        Iterator it;
        AdUnitEntry e;
        // The loop's update clause creates a slot from the entry just read by the body, so there
        // is one slot per config entry, in list order.
        for (it = config.interUnits.iterator(); it.hasNext(); interstitialSlots.add(new InterstitialSlot(activity, e.id, e.priority, config.interLoadGap))) {
            e = (AdUnitEntry) it.next();
        }

        for (it = config.rewardUnits.iterator(); it.hasNext(); rewardSlots.add(new RewardedSlot(activity, e.id, e.priority, config.rewardLoadGap))) {
            e = (AdUnitEntry) it.next();
        }

        // Created last; tick checks pacer for null, so native pacing stays off until this point.
        pacer = new AdPacer(activity, config.nativeUnitId, config.nativeLoadGap);
    }

    public void suspendAds() {
        adsMode = 0;
        updateBanner();
    }

    public void resumeAds() {
        adsMode = 1;
        updateBanner();
    }

    public void pauseAds() {
        // Does the same as suspendAds: stops ticking and loading and hides the banner.
        adsMode = 0;
        updateBanner();
    }

    public void destroy() {
        adsMode = 0;

        // Each step has its own try, so a failure in one still lets the banner and pacer be
        // released.
        try {
            updateBanner();
        } catch (Exception ignored) {
        }

        try {
            if (this.bannerView != null) {
                this.bannerView.destroy();
                this.bannerView = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (this.pacer != null) {
                this.pacer.destroy();
                this.pacer = null;
            }
        } catch (Exception ignored) {
        }

    }

    public void tick(double delta) {
        if (this.adsMode == 1) {
            Iterator iterator;
            InterstitialSlot slot;
            // Adds the elapsed time to every slot; a slot may load again only once its accumulated
            // time passes its threshold.
            for (iterator = this.interstitialSlots.iterator(); iterator.hasNext(); slot.addCredit(delta)) {
                slot = (InterstitialSlot) iterator.next();
            }

            RewardedSlot rewardSlot;
            for (iterator = this.rewardSlots.iterator(); iterator.hasNext(); rewardSlot.addCredit(delta)) {
                rewardSlot = (RewardedSlot) iterator.next();
            }

            // Timers advance only while ads run, so suspending also freezes preload pacing.
            this.interstitialTimer += delta;
            this.rewardTimer += delta;
            this.nativeTimer += delta;


            // Run the callbacks waiting for a full-screen ad to finish
            Runnable cb;
            // The callback is cleared before it runs, so it fires once even if it starts another
            // show.
            if (interstitialDismissed && pendingInterstitialCallback != null) {
                interstitialDismissed = false;
                cb = pendingInterstitialCallback;
                pendingInterstitialCallback = null;
                cb.run();
            }

            if (rewardEarned && pendingRewardCallback != null) {
                rewardEarned = false;
                cb = pendingRewardCallback;
                pendingRewardCallback = null;
                cb.run();
            }
        }

        // Preload only one kind of full-screen ad at a time
        if (rewardTimer > 5.0) {
            // With an interstitial loading, a reward timer at 5.5 drops to -4.5 and waits about
            // 9.5 more units before the next check.
            if (!isInterstitialLoading()) {
                if (tryLoadReward()) {
                    rewardTimer = 0.0;
                } else {
                    // A failed attempt subtracts only 5, so a timer set to 1000 by a load failure
                    // keeps retrying on every tick while it stays above 5.
                    rewardTimer -= 5.0;
                }
            } else {
                rewardTimer -= 10.0;
            }
        }

        if (interstitialTimer > 5.0) {
            if (!isRewardLoading()) {
                if (tryLoadInterstitial()) {
                    interstitialTimer = 0.0;
                } else {
                    interstitialTimer -= 5.0;
                }
            } else {
                interstitialTimer -= 10.0;
            }
        }

        // nativeTimer only paces pacer.fire and restarts from 0 each time it fires.
        if (pacer != null && nativeTimer > pacer.interval && this.adsMode == 1) {
            // The timer restarts only when the pacer actually fires, so it keeps growing while ads
            // are suspended.
            nativeTimer = 0;
            pacer.fire();
        }

    }


    /**
     * Loads at most one interstitial per call and returns true only when a load request was
     * started. The first pass returns false if any slot already holds an ad. The second pass stops
     * at the first slot that is loading, or starts the first slot that may load.
     */
    private boolean tryLoadInterstitial() {
        // The level gate is one lower than interMinLevel: with interMinLevel 3, loading is allowed
        // once "mlc" reaches 2.
        if (adsMode == 1 && adsReady == 1 && counter.getInt("mlc") >= config.interMinLevel - 1) {
            Iterator iterator = interstitialSlots.iterator();

            InterstitialSlot slot;
            do {
                if (!iterator.hasNext()) {
                    iterator = interstitialSlots.iterator();

                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        slot = (InterstitialSlot) iterator.next();
                        // A loading slot earlier in the list blocks every later slot, so only one
                        // interstitial request is in flight.
                        if (slot.loading) {
                            return false;
                        }

                        if (slot.isReadyToLoad()) {
                            config.loadAdConfig();
                            // True only means the request went out; the result arrives later
                            // through the slot's load callbacks.
                            return slot.load();
                        }
                    } while (!slot.isReady());

                    return false;
                }

                slot = (InterstitialSlot) iterator.next();
            } while (!slot.isReady());

            return false;
        } else {
            return false;
        }
    }

    /**
     * Same scan as tryLoadInterstitial over the rewarded slots, gated on rewardMinLevel with no
     * offset.
     */
    private boolean tryLoadReward() {
        // With rewardMinLevel 3, rewarded loading begins only when "mlc" is 3 or more.
        if (adsMode == 1 && adsReady == 1 && counter.getInt("mlc") >= config.rewardMinLevel) {
            Iterator iterator = rewardSlots.iterator();

            RewardedSlot slot;
            do {
                if (!iterator.hasNext()) {
                    iterator = rewardSlots.iterator();

                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        slot = (RewardedSlot) iterator.next();
                        if (slot.loading) {
                            return false;
                        }

                        if (slot.isReadyToLoad()) {
                            config.loadAdConfig();
                            return slot.load();
                        }
                    } while (!slot.isReady());

                    return false;
                }

                slot = (RewardedSlot) iterator.next();
            } while (!slot.isReady());

            return false;
        } else {
            return false;
        }
    }

    /**
     * Shows the first ready interstitial and stores then to run on a later tick after dismissal.
     * If ads are off or nothing is ready, then runs at once and false is returned.
     */
    public boolean tryShowInterstitialThen(Runnable then) {
        if (adsMode == 1 && adsReady == 1) {
            Iterator iterator = interstitialSlots.iterator();

            while (iterator.hasNext()) {
                InterstitialSlot slot = (InterstitialSlot) iterator.next();
                if (slot.isReady()) {
                    config.loadAdConfig();
                    // Clears a stale flag first, so an earlier dismissal cannot fire the new
                    // callback straight away.
                    interstitialDismissed = false;
                    pendingInterstitialCallback = then;
                    boolean shown = slot.show();
                    if (shown) {
                        // After a show, every slot starts from zero at its base threshold, so
                        // reloads wait the full base gap.
                        interstitialTimer = 0.0;
                        Iterator slotIterator = interstitialSlots.iterator();

                        while (slotIterator.hasNext()) {
                            InterstitialSlot s = (InterstitialSlot) slotIterator.next();
                            s.accumulated = 0.0F;
                            s.threshold = s.baseThreshold;
                        }
                    }

                    return shown;
                }
            }
        }

        // Nothing to show: continue at once
        if (then != null) {
            then.run();
        }

        return false;
    }

    /**
     * Like tryShowInterstitialThen, but then runs from tick only after rewardEarned is set. When
     * ads are off or no slot is ready, it returns false without running then.
     */
    public boolean tryShowRewardThen(Runnable then) {
        if (adsMode != 1 || adsReady != 1) {
            return false;
        } else {
            Iterator iterator = rewardSlots.iterator();

            while (iterator.hasNext()) {
                RewardedSlot slot = (RewardedSlot) iterator.next();
                if (slot.isReady()) {
                    config.loadAdConfig();
                    interstitialDismissed = false;
                    rewardEarned = false;
                    pendingRewardCallback = then;
                    boolean shown = slot.show();
                    if (shown) {
                        // 100 is above the 5 limit, so the next tick tries to preload another
                        // rewarded ad.
                        rewardTimer = 100.0;
                        Iterator slotIterator = rewardSlots.iterator();

                        while (slotIterator.hasNext()) {
                            RewardedSlot s = (RewardedSlot) slotIterator.next();
                            s.accumulated = 0.0F;
                            // With baseThreshold 30 and a granted credit of 20, each slot waits
                            // until it has accumulated more than 50 before reloading.
                            s.threshold = s.baseThreshold + rewardCredit;
                        }

                        // The credit applies to one show only.
                        rewardCredit = 0.0F;
                    }

                    return shown;
                }
            }

            return false;
        }
    }

    /**
     * Reports false whenever ads are suspended or not initialized, even if a slot holds an ad.
     */
    public boolean hasRewardReady() {
        if (adsMode == 1 && adsReady == 1) {
            Iterator iterator = rewardSlots.iterator();

            while (iterator.hasNext()) {
                RewardedSlot s = (RewardedSlot) iterator.next();
                if (s.isReady()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used by tick so interstitials do not start loading while a rewarded request is in flight.
     */
    private boolean isRewardLoading() {
        if (adsMode == 1 && adsReady == 1) {
            Iterator iterator = rewardSlots.iterator();

            while (iterator.hasNext()) {
                RewardedSlot s = (RewardedSlot) iterator.next();
                if (s.loading) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Used by tick so rewarded ads do not start loading while an interstitial request is in
     * flight.
     */
    private boolean isInterstitialLoading() {
        if (adsMode == 1 && adsReady == 1) {
            Iterator iterator = interstitialSlots.iterator();

            while (iterator.hasNext()) {
                InterstitialSlot s = (InterstitialSlot) iterator.next();
                if (s.loading) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showBanner() {
        this.bannerMode = 1;
        this.updateBanner();
    }

    public void hideBanner() {
        this.bannerMode = 0;
        this.updateBanner();
    }

    /**
     * Banner behavior comes from adsMode, bannerMode and whether the view exists. The view is
     * created once, on the first call with ads running, shown and ready. Later calls only resume
     * and show it, or pause and hide it.
     */
    private void updateBanner() {
        if (this.adsMode == 1) {
            if (this.bannerMode == 1) {
                if (this.bannerView == null) {
                    if (this.adsReady == 1) {
                        this.config.loadAdConfig();
                        // Returns with bannerView still null, so a later call can build the banner
                        // if bannerActive changes.
                        if (this.config.bannerActive == 0) {
                            return;
                        }

                        this.bannerView = new AdView(this.activity);
                        // Keeps the banner's child views from taking focus.
                        this.bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        this.bannerView.setAdSize(AdSize.SMART_BANNER);
                        this.bannerView.setAdUnitId(this.config.bannerUnitId);
                        // Drop the banner if the activity went away while it was loading
                        this.bannerView.setAdListener(new AdListener() {
                            // If the activity was destroyed while the ad was loading, the view is
                            // released on load or on failure.
                            public void onAdLoaded() {
                                try {
                                    if (activity.isDestroyed() && bannerView != null) {
                                        bannerView.destroy();
                                        bannerView = null;
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            public void onAdFailedToLoad(LoadAdError adError) {
                                try {
                                    if (activity.isDestroyed() && bannerView != null) {
                                        bannerView.destroy();
                                        bannerView = null;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        AdManagerAdRequest adRequest = (new AdManagerAdRequest.Builder()).build();
                        this.bannerView.loadAd(adRequest);
                        this.bannerView.setOnPaidEventListener(new OnPaidEventListener() {
                            public void onPaidEvent(AdValue adValue) {
                                reportPaidEvent(adValue);
                            }
                        });
                        // Anchors the banner at the bottom center of the container.
                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        this.bannerContainer.addView(this.bannerView, adParams);
                    }
                } else {
                    // Reuses the existing view instead of requesting a new ad.
                    this.bannerView.setVisibility(View.VISIBLE);
                    this.bannerView.resume();
                }
            } else if (this.bannerView != null) {
                // Paused and made INVISIBLE, so the view keeps its place in the layout.
                this.bannerView.pause();
                this.bannerView.setVisibility(View.INVISIBLE);
            }
        } else if (this.bannerView != null) {
            this.bannerView.pause();
            this.bannerView.setVisibility(View.INVISIBLE);
        }

    }

    public void onActivityResumed() {
    }

    /**
     * Logs banner revenue converted from micros: 1,250,000 micros is logged as 1.25 in the
     * reported currency.
     */
    private void reportPaidEvent(AdValue adValue) {
        long revenue = adValue.getValueMicros();
        String currency = adValue.getCurrencyCode();
        Bundle analyticBundle = new Bundle();
        analyticBundle.putString("ad_format", "banner");
        analyticBundle.putString("currency", currency);
        analyticBundle.putDouble("value", revenue / 1000000.0);
        if (activity != null) {
            activity.logAdImpression(analyticBundle);
        }
    }

    public void grantRewardCredit() {
        // Sets rather than adds, so several grants before one rewarded show still count as 20.
        rewardCredit = 20.0F;
    }
}
