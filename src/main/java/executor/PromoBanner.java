package executor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chat.saudidating.R;

/**
 * The VIP bar above the posts list.
 */
public final class PromoBanner {
    public static void show(Activity activity, FrameLayout frame) {
        // The bar goes into the screen's column above the list, so it covers no post.
        ViewGroup column = (ViewGroup) frame.getParent();
        // One bar at a time, however often onResume shows it.
        if (column.findViewById(R.id.promoBanner) != null) return;
        View banner = LayoutInflater.from(activity).inflate(R.layout.posts_promo_banner, column, false);
        // A tap removes the bar and opens the subscription screen, as the promo overlay's button does.
        banner.setOnClickListener(new PromoCloseListener(banner, 0));
        column.addView(banner, column.indexOfChild(frame));
    }
}
