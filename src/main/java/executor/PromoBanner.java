package executor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.chat.saudidating.R;

/**
 * The VIP bar over the posts list.
 */
public final class PromoBanner {
    public static void show(Activity activity, FrameLayout frame) {
        // One bar at a time, however often onResume shows it.
        if (frame.findViewById(R.id.promoBanner) != null) return;
        View banner = LayoutInflater.from(activity).inflate(R.layout.posts_promo_banner, frame, false);
        // A tap removes the bar and opens the subscription screen, as the promo overlay's button does.
        banner.setOnClickListener(new PromoCloseListener(banner, 0));
        frame.addView(banner);
    }
}
