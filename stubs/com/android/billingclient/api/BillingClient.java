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
        int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    // the Play Console side: the subscriptions the app sells (id, name, price in micros of USD)
    private static final Object[][] CATALOGUE = {{"subscription_verified", "Verified", 2990000L}, {"subscription_vip", "VIP", 9990000L}};
    private static final ArrayList<Purchase> OWNED = new ArrayList<>();
    private static volatile boolean paid;
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);

    private final PurchasesUpdatedListener listener;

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

    // Play answers on the main thread, later
    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    public void startConnection(BillingClientStateListener l) { post(() -> l.onBillingSetupFinished(OK)); }
    // the stand-in holds no connection to close
    public void endConnection() {}

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        ArrayList<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (Object[] row : CATALOGUE)
                if (row[0].equals(p.id) && ProductType.SUBS.equals(p.type)) found.add(new ProductDetails((String) row[0], (String) row[1], (Long) row[2]));
        post(() -> l.onProductDetailsResponse(OK, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return OK;
        }
        StringBuilder ids = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams p : params.products)
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(p.details.getProductId()).append('"');
        Purchase purchase = Purchase.of("{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"productIds\":[" + ids
                + "],\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + UUID.randomUUID() + "\",\"acknowledged\":false}");
        synchronized (OWNED) { OWNED.add(purchase); }
        post(() -> listener.onPurchasesUpdated(OK, Collections.singletonList(purchase)));
        return OK;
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
        BillingResult r = new BillingResult(code);
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        ArrayList<Purchase> owned = new ArrayList<>();
        // every product in the catalogue is a subscription
        if (ProductType.SUBS.equals(params.type)) synchronized (OWNED) { owned.addAll(OWNED); }
        post(() -> l.onQueryPurchasesResponse(OK, owned));
    }
}
