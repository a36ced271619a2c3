// Stand-in for Play Billing (no registry serves it): AcknowledgePurchaseParams.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String token;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) { p.token = purchaseToken; return this; }
        /**
         * build returns the same object on every call and checks nothing, unlike Play Billing,
         * whose build throws when no purchase token was set.
         */
        public AcknowledgePurchaseParams build() { return p; }
    }
}
