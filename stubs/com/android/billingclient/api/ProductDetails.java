// Stand-in for Google Play Billing (not available here): a product's details.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    final String type;

    ProductDetails(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }
}
