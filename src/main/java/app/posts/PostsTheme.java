/*
 * Loads a posts screen's labels, texts, two colors and two icons from the given context's
 * resources once, at construction. It keeps them with the context and a caller-given title in
 * final fields, so later reads need no resource lookups.
 */
package app.posts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class PostsTheme {
    public final Context context;
    public final String retryLabel;
    public final String okLabel;

    public final String title;

    public final String loadingText;
    public final String emptyText;
    public final String errorText;
    public final String refreshText;

    public final String cancelLabel;

    public final int primaryColor;
    public final int secondaryColor;

    public final Drawable errorIcon;
    public final Drawable emptyIcon;

    public PostsTheme(Context context, String title) {
        this.context = context;
        this.title = title;

        Resources r = context.getResources();

        // Resource ids are raw numbers, so they must match the resource table of the app this
        // class is built into.
        this.retryLabel = r.getString(2131887043);
        this.okLabel = r.getString(2131886166);
        this.loadingText = r.getString(2131886699);
        this.emptyText = r.getString(2131886720);
        this.errorText = r.getString(2131886611);
        this.refreshText = r.getString(2131886718);
        this.cancelLabel = r.getString(2131886610);

        this.primaryColor = ContextCompat.getColor(context, 2131099719);
        this.secondaryColor = ContextCompat.getColor(context, 2131099701);

        // ContextCompat.getDrawable may return null, so either icon may be null.
        this.errorIcon = ContextCompat.getDrawable(context, 2131231067);
        this.emptyIcon = ContextCompat.getDrawable(context, 2131231083);
    }
}
