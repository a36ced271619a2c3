/*
 * ImageLoader.load creates one of these for each image request. The ratio goes into the loader's
 * shared aspectRatios map under the URL, but the bubble is resized only if the holder still shows
 * this URL and has no ratio yet.
 */
package app.chat.messageui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Records an image's ratio when it arrives and sizes the bubble if the row still shows it. */
public final class ImageSizeListener implements RequestListener<Drawable> {
    public final ImageLoader loader;
    public final ImageView view;
    public final String url;
    public final MessageViewHolder holder;

    public ImageSizeListener(ImageLoader loader, ImageView view, String url, MessageViewHolder holder) {
        this.loader = loader;
        this.view = view;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide go on and put the error drawable into the target itself.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable d, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource) {
        if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Width over height. For example, an 800×400 image gives 2.0, and applyAspect then
            // makes the bubble half as tall as it is wide.
            float ratio = d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
            loader.aspectRatios.put(url, ratio);
            // The holder may have been rebound to another message while the image loaded. A
            // cachedAspect of -1 means the row has not been given a ratio yet.
            if (url.equals(holder.lastImageUrl) && holder.cachedAspect == -1f) {
                holder.cachedAspect = ratio;
                loader.applyAspect(view, ratio);
            }
        }
        return false;
    }
}
