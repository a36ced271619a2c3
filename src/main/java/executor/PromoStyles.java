package executor;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/** Shared look of the VIP promo overlay; shown makes it appear at most once per process. */
public final class PromoStyles {
    public static boolean shown;
    public static GradientDrawable crownBackground, buttonBackground;
    public static ColorStateList rippleColor;
    public static final TimeInterpolator bounceInterpolator = new OvershootInterpolator(1.2f);
    public static final TimeInterpolator staggerInterpolator = new DecelerateInterpolator();
}
