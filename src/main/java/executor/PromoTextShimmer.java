package executor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.TextView;

/** Starts an endless shimmer on a text: kind 0 (button) fades lightly, other kinds (badge) more. */
public final class PromoTextShimmer {
    public PromoTextShimmer(TextView view, int kind) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, kind == 0 ? 0.8f : 0.55f);
        animator.setDuration(kind == 0 ? 1200 : 800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
