package executor;

import android.view.View;
import android.view.ViewGroup;

/** Fades out and removes the promo overlay ("Maybe later" or a tap outside the card). */
public final class PromoClickListener implements View.OnClickListener, Runnable {
    public final View overlay;

    public PromoClickListener(View overlay, int kind) {
        this.overlay = overlay;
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
