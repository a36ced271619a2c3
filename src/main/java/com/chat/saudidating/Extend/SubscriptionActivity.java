/*
 * Sells two subscriptions through the Play Billing client. onCreate wires five buttons to
 * ClickDispatcher by index and connects; once setup succeeds, details for subscription_vip and
 * subscription_verified are fetched and their first offer's price is shown. launchPurchase opens
 * the billing flow and arms a two-minute timeout, which onPurchasesUpdated cancels. Each purchased
 * item is written to Firestore under users/{uid}/purchases, keyed by its token, and
 * purchaseRecorded then acknowledges it if Play has not. The processing flag, changed only through
 * setProcessing, stops a second purchase from starting while one is open.
 */
package com.chat.saudidating.Extend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.chat.saudidating.R;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch.ActionRunnable;
import app.dispatch.ClickDispatcher;
import app.dispatch.PurchaseFailureListener;
import shared.DeferredAction;

/**
 * The VIP and Verified subscriptions through Play Billing. A paid purchase is recorded under
 * users/{me}/purchases (retried by PurchaseFailureListener), then acknowledged to Play.
 */
public final class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener, AcknowledgePurchaseResponseListener {
    public static final int REQUEST_CODE = 1001;

    // A purchase that gets no answer within this time is given up (ActionRunnable kind 0).
    public static final long PURCHASE_TIMEOUT_MS = 120_000L;

    // Between onStart and onStop.
    public final AtomicBoolean active = new AtomicBoolean();

    /**
     * Main-thread handler for the purchase timeout; onDestroy clears it so the timeout cannot run
     * after the activity is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single shared runnable, so removeCallbacks(timeout) cancels exactly what launchPurchase
     * posted.
     */
    public final ActionRunnable timeout = new ActionRunnable(this, 0);

    public BillingClient billingClient;

    public ProductDetails verifiedProduct;

    public ProductDetails vipProduct;

    /**
     * True from launch until a result, reset or recorded purchase; while it is set, launchPurchase
     * returns without doing anything.
     */
    public boolean processing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        int[] buttons = {R.id.subscription_donators, R.id.subscription_donate, R.id.subscription_close,
                R.id.subscription_buy_verified, R.id.subscription_buy_vip};
        // The array index becomes the ClickDispatcher kind, so reordering these ids changes which
        // action each button runs.
        for (int kind = 0; kind < buttons.length; kind++) {
            findViewById(buttons[kind]).setOnClickListener(new ClickDispatcher(this, kind));
        }
        // With enablePendingPurchases, purchases still in the pending state reach
        // onPurchasesUpdated, where they are reported as pending.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        active.set(true);
    }

    @Override
    protected void onStop() {
        active.set(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed before billing disconnects.
        handler.removeCallbacksAndMessages(null);
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Any other setup result leaves both products null, so a buy tap only shows the
        // unavailable toast.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Arrays.asList(
                    product("subscription_vip"), product("subscription_verified"))).build(), this);
        }
    }

    private static QueryProductDetailsParams.Product product(String id) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> products) {
        // The shown text is the product name, two spaces and the formatted price of the first
        // offer's first pricing phase.
        for (ProductDetails product : products) {
            String offer = product.getName() + "  " + product.getSubscriptionOfferDetails().get(0).getPricingPhases()
                    .getPricingPhaseList().get(0).getFormattedPrice();
            if (product.getProductId().equals("subscription_vip")) {
                vipProduct = product;
                ((TextView) findViewById(R.id.subscription_vip_offer)).setText(offer);
            } else if (product.getProductId().equals("subscription_verified")) {
                verifiedProduct = product;
                ((TextView) findViewById(R.id.subscription_verified_offer)).setText(offer);
            }
        }
    }

    public void launchPurchase(String productId, ProductDetails product) {
        if (processing) {
            return;
        }
        if (product == null) {
            Toast.makeText(this, getString(R.string.subscription_unavailable, productId), Toast.LENGTH_SHORT).show();
            return;
        }
        setProcessing(true);
        // The first offer's token is the one bought, the same offer whose price is shown.
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                        .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken()).build())).build();
        // The timeout is armed only when the flow actually opened; otherwise the screen goes
        // straight back to not purchased.
        if (billingClient.launchBillingFlow(this, params).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handler.postDelayed(timeout, PURCHASE_TIMEOUT_MS);
        } else {
            resetPurchase();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any answer from Play, even an error, stops the timeout.
        handler.removeCallbacks(timeout);
        // A cancel, an error, or an OK without a list resets the screen to not purchased.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            resetPurchase();
            return;
        }
        for (Purchase purchase : purchases) {
            // Only PURCHASED items are recorded; any other state clears the spinner and shows the
            // pending message.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                recordPurchase(purchase, 0);
            } else {
                setProcessing(false);
                status(R.string.subscription_pending);
            }
        }
    }

    /**
     * Purchase time comes in milliseconds and is cut to whole seconds (5,999 ms becomes 5 s). The
     * token is the document id, so writing the same purchase again overwrites one record rather
     * than adding another. retries goes to both listeners, and PurchaseFailureListener uses it for
     * the retry.
     */
    public void recordPurchase(Purchase purchase, int retries) {
        HashMap<String, Object> record = new HashMap<>();
        record.put("purchase_products", purchase.getProducts());
        record.put("purchase_order", purchase.getOrderId());
        record.put("purchase_time", new Timestamp(purchase.getPurchaseTime() / 1000L, 0));
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection("purchases").document(purchase.getPurchaseToken()).set(record)
                .addOnSuccessListener(new DeferredAction(this, purchase, retries, 0))
                .addOnFailureListener(new PurchaseFailureListener(this, retries, purchase));
    }

    public void purchaseRecorded(Purchase purchase) {
        // An already acknowledged purchase is not sent again; the response callback ignores the
        // result.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
        }
        setProcessing(false);
        status(R.string.subscription_active);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
    }

    /**
     * Common end for failure and timeout: cancelling the timeout does nothing if it has already
     * run.
     */
    public void resetPurchase() {
        handler.removeCallbacks(timeout);
        setProcessing(false);
        status(R.string.subscription_not_purchased);
    }

    /**
     * Keeps the flag and the progress spinner in step, since every change to processing goes
     * through here.
     */
    public void setProcessing(boolean processing) {
        this.processing = processing;
        findViewById(R.id.subscription_progress).setVisibility(processing ? View.VISIBLE : View.GONE);
    }

    private void status(int resId) {
        ((TextView) findViewById(R.id.subscription_status)).setText(resId);
    }
}
