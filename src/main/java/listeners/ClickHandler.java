package listeners;

import android.view.View;

import app.chat.messageui.ImageLoader;

/** Kind 8: a tap on an image bubble opens the image (arg is its URL). */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target, arg;

    public ClickHandler(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override public void onClick(View v) {
        ImageLoader loader = (ImageLoader) target;
        if (loader.imageClickListener != null) loader.imageClickListener.onImageClick((String) arg);
    }
}
