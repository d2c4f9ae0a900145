// Stands in for Google Mobile Ads (not available here): the options of one ad request (none are used here).
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
