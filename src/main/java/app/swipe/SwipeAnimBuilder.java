package app.swipe;

import android.view.animation.AccelerateInterpolator;

import app.cache.SwipeAnimation;

/** Settings of a card leaving the stack; a leaving card speeds up. */
public final class SwipeAnimBuilder {

    public SwipeDirection direction = SwipeDirection.Right;
    public int duration = 200;

    public SwipeAnimation build() {
        return new SwipeAnimation(direction, duration, new AccelerateInterpolator(), 0);
    }
}
