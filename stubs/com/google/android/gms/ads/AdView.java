// Stands in for Google Mobile Ads (not available here): a banner view. A plain FrameLayout: a load puts a
// placeholder banner in it (the full screen width, 50 dp high, the word "Ad") and reports loaded and one paid impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;
    private OnPaidEventListener paidListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; the placeholder is always the full screen width and 50 dp high.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Never throws when size or unit is unset, unlike the SDK's loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            public void run() {
                if (MobileAds.noFill) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(MobileAds.noFillError());
                    }
                    return;
                }
                if (getChildCount() == 0) {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Ad");
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setTextColor(Color.BLACK);
                    placeholder.setBackgroundColor(Color.LTGRAY);
                    float density = getResources().getDisplayMetrics().density;
                    addView(placeholder, new LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (50 * density)));
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
                if (paidListener != null) {
                    // A fixed 1000 micros in USD on every filled load.
                    paidListener.onPaidEvent(new AdValue(1000, "USD"));
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
