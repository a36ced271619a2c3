/*
 * Keeps one bubble's URL and, on a tap, passes it to whatever listener the loader holds at that
 * moment; with no listener, the tap does nothing.
 */
package listeners;

import android.view.View;

import app.chat.messageui.ImageLoader;

/** A tap on an image bubble opens the image. */
public final class ClickHandler implements View.OnClickListener {
    public final ImageLoader loader;
    public final String url;

    public ClickHandler(int kind, ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override public void onClick(View v) {
        if (loader.imageClickListener != null) loader.imageClickListener.onImageClick(url);
    }
}
