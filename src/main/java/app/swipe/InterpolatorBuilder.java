package app.swipe;

import android.view.animation.DecelerateInterpolator;

/** Settings of a card coming back on rewind: from the bottom, slowing down as it lands. */
public final class InterpolatorBuilder {

    public static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();

    public SwipeDirection direction = SwipeDirection.Bottom;
    // Never read: CardsAction passes 200 itself.
    public int duration;
}
