package app.chat.messageui;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loads the image bubbles and remembers each image's width/height ratio by URL. */
public final class ImageLoader {
    public final RequestManager glide;
    public final Map<String, Float> aspectRatios = new ConcurrentHashMap<>();
    public ImageClickListener imageClickListener;

    public ImageLoader(RequestManager glide) {
        this.glide = glide;
    }

    public void load(ImageView v, String url, MessageViewHolder h, int kind) {
        glide.load(url).listener(new ImageSizeListener(this, v, url, h)).into(v);
    }

    /** Bubble height from its width, kept between half and one and a half widths. */
    public void applyAspect(ImageView v, float ratio) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int w = lp.width > 0 ? lp.width : v.getWidth();
        if (w <= 0 || ratio <= 0f) return;
        lp.height = (int) Math.max(w * 0.5f, Math.min(w * 1.5f, w / ratio));
        v.setLayoutParams(lp);
    }
}
