package app.posts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads post pictures through the fragment's Glide RequestManager, which pauses with the screen.
 */
public final class ImageLoader {
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions().centerCrop();

    public final RequestManager requestManager;

    public ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void load(String url, ImageView view) {
        // A recycled row drops its old picture; a post without one hides the view.
        requestManager.clear(view);
        view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) requestManager.load(url).into(view);
    }
}
