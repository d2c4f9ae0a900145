// Stand-in for Google Play Billing (not available here): the parameters of an owned-purchases query (a product type).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder setProductType(String productType) {
            type = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // An unset product type builds here with a null type, where Play Billing's build
            // throws.
            return new QueryPurchasesParams(type);
        }
    }
}
