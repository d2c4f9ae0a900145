// Stands in for Google Mobile Ads (not available here): a banner size. The placeholder banner is always a phone's
// smart banner: the full screen width and 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
