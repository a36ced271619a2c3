package app.cache;

import android.view.animation.Interpolator;

import app.swipe.SwipeDirection;

/**
 * How the card stack moves its top card on the next programmatic step. kind (3 rewind, 0 swipe) is
 * not read: the stack tells the two apart by the position it is sent to.
 */
public final class SwipeAnimation {

    public final SwipeDirection direction;
    public final int duration;
    public final Interpolator interpolator;

    public SwipeAnimation(SwipeDirection direction, int duration, Interpolator interpolator, int kind) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
    }
}
