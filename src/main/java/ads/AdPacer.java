/*
 * Loads native ads one at a time and keeps the loaded ad until the win panel shows it. fire starts
 * a load only when no ad is held or loading. The load callbacks clear loading and then either keep
 * the ad or destroy it. stop releases the held ad so a later fire can load again. destroy sets a
 * flag that every later fire checks and that the load callback reads, so a late ad is never kept.
 */
package ads;

import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixvelin.framework.MainActivity;

import app.wordgame.R;

/**
 * Native ads for the win panel. AdManager.tick calls fire every interval seconds; fire loads one
 * ad unless one is held or loading, and the loaded ad waits in loadedAd until it is shown.
 */
public class AdPacer {
    private MainActivity activity;
    private String unitId;
    /**
     * Seconds between fire calls, taken from loadGap.
     */
    public double interval;
    public NativeAd loadedAd = null;
    /**
     * Set before the request goes out and cleared by either callback, so a second fire during a
     * load does nothing.
     */
    private boolean loading = false;
    private boolean destroyed = false;

    public AdPacer(MainActivity activity, String unitId, int loadGap) {
        this.activity = activity;
        this.unitId = unitId;
        this.interval = loadGap;
    }

    /**
     * A null or empty unit id never loads.
     */
    public void fire() {
        if (destroyed || loading || loadedAd != null || unitId == null || unitId.isEmpty()) {
            return;
        }
        loading = true;
        // Only one of the two listeners runs for a request, and each clears loading, so a failed
        // load also lets the next fire try again.
        AdLoader loader = new AdLoader.Builder(activity, unitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            public void onNativeAdLoaded(NativeAd ad) {
                loading = false;
                // An ad that arrives after destroy is dropped.
                if (destroyed) {
                    ad.destroy();
                } else {
                    loadedAd = ad;
                }
            }
        }).withAdListener(new AdListener() {
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
            }
        }).build();
        loader.loadAd(AdManager.buildAdRequest());
    }

    /**
     * The view's layout must contain a TextView with id adHeadline, because its text is set before
     * the ad is handed to the view.
     */
    public void bindNativeAd(NativeAd ad, NativeAdView view) {
        ((TextView) view.findViewById(R.id.adHeadline)).setText(ad.getHeadline());
        view.setNativeAd(ad);
    }

    /**
     * Drops the held ad, shown or no longer wanted, so the next fire loads a fresh one.
     */
    public void stop() {
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
    }

    /**
     * After this, fire never starts another load and the held ad has been released.
     */
    public void destroy() {
        destroyed = true;
        stop();
    }
}
