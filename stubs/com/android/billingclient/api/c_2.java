// Stand-in for Google Play Billing (not available here), under the name the project calls: the parameters of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public class c_2 {
    final List<b_2> products;

    private c_2(List<b_2> products) {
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

        public c_2 a() {
            return new c_2(products);
        }
    }

    /**
     * One product to buy, given by its details.
     */
    public static class b_2 {
        final f_2 details;

        private b_2(f_2 details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 details;

            public Builder b(f_2 productDetails) {
                details = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
