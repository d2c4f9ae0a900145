// Stand-in for Google Play Billing (not available here), under the name the project calls: a purchase (its products and its token).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;
    private final String token;

    public Purchase(List<String> products, String token) {
        this.products = products;
        this.token = token;
    }

    public List<String> b() {
        return products;
    }

    public String c() {
        return token;
    }
}
