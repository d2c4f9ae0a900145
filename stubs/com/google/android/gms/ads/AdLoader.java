// Stands in for Google Mobile Ads (not available here): loads native ads. A load answers with a placeholder
// native ad, or with no fill, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request and the builder's unit are ignored: every load answers from MobileAds.noFill
     * alone, never from the network as the SDK does.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            public void run() {
                if (MobileAds.noFill) {
                    if (builder.listener != null) {
                        builder.listener.onAdFailedToLoad(MobileAds.noFillError());
                    }
                } else if (builder.onLoaded != null) {
                    builder.onLoaded.onNativeAdLoaded(new NativeAd("Ad"));
                }
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
