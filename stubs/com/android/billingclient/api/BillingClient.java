// Stand-in for Play Billing (no registry serves it): BillingClient. It lists the app's two subscriptions and answers unpaid; only a test's own call to setPaidForTest lets a purchase through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    // the Play Console side: the subscriptions the app sells (id, name, price in micros of USD)
    private static final Object[][] CATALOGUE = {{"subscription_verified", "Verified", 2990000L}, {"subscription_vip", "VIP", 9990000L}};
    private static final ArrayList<Purchase> OWNED = new ArrayList<>();
    private static volatile boolean paid;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    // TEST HOOK, not Billing API: true lets the purchases that follow through; false, the state at start, answers unpaid and forgets them.
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
        if (!paidForTest) synchronized (OWNED) { OWNED.clear(); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    // Play answers on the main thread, later
    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() { ready = false; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        ArrayList<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (Object[] row : CATALOGUE)
                if (row[0].equals(p.id) && ProductType.SUBS.equals(p.type)) found.add(new ProductDetails((String) row[0], (String) row[1], (Long) row[2]));
        post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made"), null));
            return result(BillingResponseCode.OK, "");
        }
        StringBuilder ids = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams p : params.products)
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(p.details.getProductId()).append('"');
        Purchase purchase = Purchase.of("{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"productIds\":[" + ids
                + "],\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + UUID.randomUUID() + "\",\"acknowledged\":false}");
        synchronized (OWNED) { OWNED.add(purchase); }
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (OWNED) {
            for (int i = 0; i < OWNED.size(); i++)
                if (OWNED.get(i).getPurchaseToken().equals(params.token)) {
                    OWNED.set(i, Purchase.of(OWNED.get(i).getOriginalJson().replace("\"acknowledged\":false", "\"acknowledged\":true")));
                    code = BillingResponseCode.OK;
                }
        }
        BillingResult r = result(code, "");
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        ArrayList<Purchase> owned = new ArrayList<>();
        // every product in the catalogue is a subscription
        if (ProductType.SUBS.equals(params.type)) synchronized (OWNED) { owned.addAll(OWNED); }
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }
}
