// Stand-in for Google Play Billing (not available here), under the name the project calls: a billing result.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;

    /**
     * Response codes as the caller reads them: 0 OK, 1 user canceled, 7 already owned, 8 not owned.
     */
    public d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
