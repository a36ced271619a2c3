package app.cards;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * The card buttons are for subscribers: without a purchased subscription in Play Billing's list the
 * user is limited. The list is asked again on each start (CardsFragment.onResume), so a purchase
 * made on the subscription screen counts on return.
 */
public final class SwipeLimiter implements BillingClientStateListener, PurchasesResponseListener, PurchasesUpdatedListener {

    public final BillingClient client;
    public volatile boolean subscribed;

    public SwipeLimiter(Context context) {
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public boolean isLimited() {
        return !subscribed;
    }

    public void start() {
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build(), this);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        boolean paid = false;
        for (Purchase p : purchases)
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) paid = true;
        subscribed = paid;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // This client launches no purchase; the subscription screen's own client reports those.
    }
}
