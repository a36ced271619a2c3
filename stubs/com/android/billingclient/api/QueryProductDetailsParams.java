// Stand-in for Play Billing (no registry serves it): QueryProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) { p.products = productList; return this; }
        /**
         * Builds with no checks, where Play Billing rejects a missing or empty product list, or
         * products of mixed types.
         */
        public QueryProductDetailsParams build() { return p; }
    }

    public static final class Product {
        String id, type;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product p = new Product();

            public Builder setProductId(String productId) { p.id = productId; return this; }
            public Builder setProductType(String productType) { p.type = productType; return this; }
            public Product build() { return p; }
        }
    }
}
