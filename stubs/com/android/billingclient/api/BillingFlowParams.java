// Stand-in for Play Billing (no registry serves it): BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) { p.products = productDetailsParamsList; return this; }
        /**
         * build checks nothing, unlike Play Billing, which throws when no product details were
         * given.
         */
        public BillingFlowParams build() { return p; }
    }

    public static final class ProductDetailsParams {
        ProductDetails details;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) { p.details = productDetails; return this; }
            // each product has one offer, so the token chooses nothing
            public Builder setOfferToken(String offerToken) { return this; }
            /**
             * build checks nothing, unlike Play Billing, which throws when no ProductDetails was
             * set or a subscription has no offer token.
             */
            public ProductDetailsParams build() { return p; }
        }
    }
}
