package shared;

import com.android.billingclient.api.Purchase;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * A step of recording a purchase. run() with kind 3 records it again, counting one more retry;
 * onSuccess means the record is stored.
 */
public final class DeferredAction implements Runnable, OnSuccessListener<Void> {
    public final int kind;

    public final SubscriptionActivity activity;

    public final Purchase purchase;

    public final int retries;

    public DeferredAction(SubscriptionActivity activity, Purchase purchase, int retries, int kind) {
        this.activity = activity;
        this.purchase = purchase;
        this.retries = retries;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            activity.recordPurchase(purchase, retries + 1);
        }
    }

    @Override
    public void onSuccess(Void unused) {
        activity.purchaseRecorded(purchase);
    }
}
