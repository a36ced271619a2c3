// Stand-in for Play Billing (no registry serves it): QueryPurchasesParams.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String type;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String productType) { p.type = productType; return this; }
        /**
         * Builds with no check that a product type was set, unlike Play Billing.
         */
        public QueryPurchasesParams build() { return p; }
    }
}
