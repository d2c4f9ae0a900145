// Stands in for Google Mobile Ads (not available here): an error of a load or a show.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Only a message here; the SDK's error also carries a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
