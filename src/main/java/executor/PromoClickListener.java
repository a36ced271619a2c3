package executor;

import android.view.View;
import android.view.ViewGroup;

/** Closes the promo overlay: kind 0 "Maybe later", kind 1 a tap outside the card. */
public final class PromoClickListener implements View.OnClickListener, Runnable {
    public final View overlay;
    public final int kind;

    public PromoClickListener(View overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override public void onClick(View v) {
        overlay.setClickable(false);
        overlay.animate().alpha(0f).setDuration(200).withEndAction(this).start();
    }

    @Override public void run() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
    }
}
