package app.cache;

import android.view.animation.Interpolator;

import app.swipe.SwipeDirection;

/** How the card stack moves its top card on the next programmatic step; kind 3 marks a rewind, 0 a swipe. */
public final class SwipeAnimation {

    public final SwipeDirection direction;
    public final int duration;
    public final Interpolator interpolator;
    public final int kind;

    public SwipeAnimation(SwipeDirection direction, int duration, Interpolator interpolator, int kind) {
        this.direction = direction;
        this.duration = duration;
        this.interpolator = interpolator;
        this.kind = kind;
    }
}
