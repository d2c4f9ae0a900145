// Stand-in for Google Play Billing (not available here), under the name the project calls: a product's details.
package com.android.billingclient.api;

public class f_2 {
    private final String productId;
    final String type;

    f_2(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String b() {
        return productId;
    }
}
