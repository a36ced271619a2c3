/*
 * Creating the object starts the pulse; no reference to the animator is kept. The view grows to
 * 1.12 times its size over 900 ms and shrinks back.
 */
package executor;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/** Starts an endless gentle scale pulse on the view. */
public final class PromoPulseAnimator {
    public PromoPulseAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.12f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.12f));
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE plays each repeat backwards, so the scale returns smoothly to 1 without a jump.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
