package executor;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.R;

/**
 * The VIP bar over the posts list. A tap removes it and opens the subscription screen.
 */
public final class PromoBanner implements View.OnClickListener {
    public final Activity activity;

    public PromoBanner(Activity activity) {
        this.activity = activity;
    }

    public static void show(Activity activity, FrameLayout frame) {
        // One bar at a time, however often onResume shows it.
        if (frame.findViewById(R.id.promoBanner) != null) return;
        View banner = LayoutInflater.from(activity).inflate(R.layout.posts_promo_banner, frame, false);
        banner.setOnClickListener(new PromoBanner(activity));
        frame.addView(banner);
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup) v.getParent()).removeView(v);
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }
}
