package executor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.chat.saudidating.Extend.SubscriptionActivity;

/** "Purchase now": the overlay goes and the subscription screen opens. */
public final class PromoCloseListener implements View.OnClickListener {
    public final View overlay;
    public final int kind;

    public PromoCloseListener(View overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override public void onClick(View v) {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
        v.getContext().startActivity(new Intent(v.getContext(), SubscriptionActivity.class));
    }
}
