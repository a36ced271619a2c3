/*
 * Removes the overlay at once, skipping PromoClickListener's fade by calling its removal step
 * directly, then starts SubscriptionActivity from the tapped view's context.
 */
package executor;

import android.content.Intent;
import android.view.View;

import com.chat.saudidating.Extend.SubscriptionActivity;

/** "Purchase now": the overlay goes and the subscription screen opens. */
public final class PromoCloseListener implements View.OnClickListener {
    public final View overlay;

    public PromoCloseListener(View overlay, int kind) {
        this.overlay = overlay;
    }

    @Override public void onClick(View v) {
        new PromoClickListener(overlay, 0).run();
        v.getContext().startActivity(new Intent(v.getContext(), SubscriptionActivity.class));
    }
}
