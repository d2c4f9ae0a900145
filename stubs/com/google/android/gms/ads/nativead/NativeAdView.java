// Stands in for Google Mobile Ads (not available here): the view a native ad is shown in. A plain FrameLayout
// that holds the ad bound to it.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd ad;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the ad; the SDK's also registers its views for clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {
        this.ad = ad;
    }
}
