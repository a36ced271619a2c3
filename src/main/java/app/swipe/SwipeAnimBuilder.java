package app.swipe;

import android.view.animation.AccelerateInterpolator;

import app.cache.SwipeAnimation;

/** Settings of a card leaving the stack; a leaving card speeds up. */
public final class SwipeAnimBuilder {

    public SwipeDirection direction;
    public int duration;

    public SwipeAnimation build() {
        return new SwipeAnimation(direction, duration, new AccelerateInterpolator(), 0);
    }
}
