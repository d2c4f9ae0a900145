// Stand-in for Google Play Billing (not available here): a purchase (its products and its token).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String token;

    Purchase(List<String> products, String token) {
        this.products = products;
        this.token = token;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return token;
    }
}
