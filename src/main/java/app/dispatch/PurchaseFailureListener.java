/*
 * Handles a failed Play services task tied to a purchase. While the activity is active it posts a
 * DeferredAction with the same purchase and count on the activity's handler. After three retries
 * it clears processing and shows a long toast.
 */
package app.dispatch;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.google.android.gms.tasks.OnFailureListener;

import shared.DeferredAction;

public final class PurchaseFailureListener implements OnFailureListener {
    public final Purchase purchase;

    public final int retryCount;

    public final SubscriptionActivity activity;

    public PurchaseFailureListener(SubscriptionActivity activity, int retryCount, Purchase purchase) {
        this.activity = activity;
        this.retryCount = retryCount;
        this.purchase = purchase;
    }

    @Override
    public final void onFailure(Exception e) {
        SubscriptionActivity activity = this.activity;

        // A failure that arrives after active turns false is dropped, with no retry and no toast.
        if (activity.active.get()) {
            int retries = this.retryCount;

            if (retries < 3) {
                // retry with exponential backoff: 1s, 2s, 4s
                activity.handler.postDelayed(new DeferredAction(activity, purchase, retries, 3), (long) Math.pow(2.0, retries) * 1000L);
            } else {
                activity.setProcessing(false);
                Toast.makeText(activity, 2131887098, Toast.LENGTH_LONG).show();
            }
        }
    }
}
