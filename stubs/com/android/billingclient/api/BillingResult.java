// Stand-in for Play Billing (no registry serves it): BillingResult.
package com.android.billingclient.api;

public final class BillingResult {
    private int code;
    private String message = "";

    public int getResponseCode() { return code; }
    public String getDebugMessage() { return message; }
    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingResult r = new BillingResult();

        public Builder setResponseCode(int responseCode) { r.code = responseCode; return this; }
        public Builder setDebugMessage(String debugMessage) { r.message = debugMessage; return this; }
        public BillingResult build() { return r; }
    }
}
