// Stand-in for Google Play Billing (not available here), under the name the project calls: the parameters of a product-details query.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> productList) {
            products = productList;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    /**
     * One product asked for: its id and type.
     */
    public static class b_2 {
        final String productId;
        final String type;

        private b_2(String productId, String type) {
            this.productId = productId;
            this.type = type;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String type;

            public Builder b(String id) {
                productId = id;
                return this;
            }

            public Builder c(String productType) {
                type = productType;
                return this;
            }

            public b_2 a() {
                return new b_2(productId, type);
            }
        }
    }
}
