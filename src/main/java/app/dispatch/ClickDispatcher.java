/*
 * Routes clicks on the subscription screen by kind. Kinds 0 and 1 open the donators and donation
 * screens, 2 closes the activity, and 3 starts the verified subscription purchase. Each instance
 * keeps one fixed kind and the activity it acts on.
 */
package app.dispatch;

import android.content.Intent;
import android.view.View;

import com.chat.saudidating.Donators.DonationActivity;
import com.chat.saudidating.Donators.DonatorsActivity;
import com.chat.saudidating.Extend.SubscriptionActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;

    public final SubscriptionActivity activity;

    public ClickDispatcher(SubscriptionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SubscriptionActivity activity = this.activity;

        switch (kind) {
            case 0: {
                final int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.startActivity(new Intent(activity, DonatorsActivity.class));
                break;
            }
            case 1: {
                final int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.startActivity(new Intent(activity, DonationActivity.class));
                break;
            }
            case 2: {
                final int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.finish();
                break;
            }
            case 3:
                activity.launchPurchase("subscription_verified", activity.verifiedProduct);
                break;
            // Kind 4 and any other unlisted value, negatives included, start the VIP purchase with
            // its product id string and product field.
            default:
                activity.launchPurchase("subscription_vip", activity.vipProduct);
                break;
        }
    }
}
