// Stand-in for Google Play Billing (not available here): the parameters of a product-details query.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> products;

        public Builder setProductList(List<Product> productList) {
            products = productList;
            return this;
        }

        /**
         * No check here; the library's build() throws when the product list is missing or empty.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    /**
     * One product asked for: its id and type.
     */
    public static class Product {
        final String productId;
        final String type;

        private Product(String productId, String type) {
            this.productId = productId;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String type;

            public Builder setProductId(String id) {
                productId = id;
                return this;
            }

            public Builder setProductType(String productType) {
                type = productType;
                return this;
            }

            public Product build() {
                return new Product(productId, type);
            }
        }
    }
}
