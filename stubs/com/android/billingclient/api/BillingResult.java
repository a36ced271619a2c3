// Stand-in for Play Billing (no registry serves it): BillingResult.
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;

    BillingResult(int code) { this.code = code; }
    public int getResponseCode() { return code; }
}
