package app.chat.messageui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ActivityMessageBinding;

import com.chat.saudidating.Message.MessageClass;

import java.util.Objects;

import listeners.ClickHandler;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one message row and remembers what was last bound to them,
 * so a rebind only touches what changed.
 */
public final class MessageViewHolder extends RecyclerView.ViewHolder {

    /** Binding of the row. */
    public final ActivityMessageBinding views;

    /** Clipboard used by the long-press copy listener. */
    public final ClipboardManager clipboard;

    /** True once the row has been bound at least once. */
    public boolean bound = false;

    // Last-applied state of the row, so bind() can skip unchanged work.
    /** Whether the row currently shows the sender layout. */
    public boolean lastIsSender;
    /** Whether the row currently shows an image instead of text. */
    public boolean lastHasImage;
    /** Seen state currently shown by the seen icon. */
    public boolean seenState;
    /** Image URL currently bound to the ImageView. */
    public String lastImageUrl = null;
    /** Message text currently bound to the TextView. */
    public String lastText = null;
    /** Time line currently bound. */
    public String lastSubtitle = null;
    /** Text of the row; null while it shows an image. */
    public String pendingText = null;
    /** Cached image aspect ratio. -1 = unknown. */
    public float cachedAspect = -1f;

    /**
     * Caches the binding and wires the long-press copy listener.
     * @param binding the inflated row binding; its root provides the Context
     *                used to obtain the ClipboardManager.
     */
    public MessageViewHolder(ActivityMessageBinding binding) {
        super((FrameLayout) binding.root);
        this.views = binding;
        // The clipboard comes from the root view's Context. One copy listener instance serves both
        // text views.
        this.clipboard = (ClipboardManager)
                ((FrameLayout) binding.root).getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        LongClickListener copyListener = new LongClickListener(this);
        ((TextView) binding.messageText).setOnLongClickListener(copyListener);
        ((TextView) binding.receiverText).setOnLongClickListener(copyListener);
    }

    /**
     * Binds a single message to the row.
     *
     * @param message            model representing the chat message
     * @param currentUid         id of the logged-in user
     * @param imageLoader        loader for image messages
     * @param computedSubtitle   text for the time line of the bubble
     */
    public final void bind(MessageClass message,
                           String currentUid, ImageLoader imageLoader,
                           String computedSubtitle) {
        // currentUid must not be null, or equals() throws. The row is a sender row only when the
        // ids match exactly.
        boolean isSender = currentUid.equals(message.getChatSender());

        String imageUrl = message.getChatImage();
        // A null or empty image string makes this a text message.
        boolean hasImg = !TextUtils.isEmpty(imageUrl);
        // The seen state applies only to sender rows; receiver rows always use false.
        boolean seen = isSender && "yes".equals(message.getChatSeenChat());
        String text = hasImg ? null : message.getChatMessage();

        ActivityMessageBinding v = this.views;

        // First bind, or the row is reused for the other role: drop the cached
        // state and switch the layout.
        if (!bound || lastIsSender != isSender) {
            bound = true;
            lastIsSender = isSender;
            // Inverted values make the lastHasImage and seenState checks below differ on this
            // pass, so visibility and the seen icon are always applied after a layout switch.
            lastHasImage = !hasImg;   // Invert so image state is reapplied below.
            seenState    = !seen;
            // The cached text, time and image belong to the other layout's views, so they are
            // cleared and applied again to this layout.
            lastText       = null;
            lastSubtitle   = null;
            lastImageUrl   = null;
            cachedAspect   = -1f;
            ((LinearLayout) v.receiverLayout).setVisibility(isSender ? View.GONE : View.VISIBLE);
            ((LinearLayout) v.senderLayout).setVisibility(isSender ? View.VISIBLE : View.GONE);
        }

        if (isSender) {
            if (lastHasImage != hasImg) {
                lastHasImage = hasImg;
                ((TextView) v.messageText).setVisibility(hasImg ? View.GONE : View.VISIBLE);
                ((ImageView) v.imageOrTitle).setVisibility(hasImg ? View.VISIBLE : View.GONE);
            }
            // pendingText is null while an image is shown. lastText is left as it was.
            if (hasImg) {
                pendingText = null;
                loadImage((ImageView) v.imageOrTitle, imageUrl, imageLoader);
            } else if (!Objects.equals(lastText, text)) {
                lastText = pendingText = text;
                ((TextView) v.messageText).setText(text);
            }
            // The seen icon is touched only when the state changes. Receiver rows never show it.
            if (seenState != seen) {
                seenState = seen;
                ((ImageView) v.seenIcon).setImageResource(seen
                        ? 2131230876
                        : 2131230878);
            }
            if (!Objects.equals(lastSubtitle, computedSubtitle)) {
                lastSubtitle = computedSubtitle;
                ((TextView) v.senderTime).setText(computedSubtitle);
            }
        } else {
            if (lastHasImage != hasImg) {
                lastHasImage = hasImg;
                ((TextView) v.receiverText).setVisibility(hasImg ? View.GONE : View.VISIBLE);
                ((ImageView) v.receiverImage).setVisibility(hasImg ? View.VISIBLE : View.GONE);
            }
            if (hasImg) {
                pendingText = null;
                loadImage((ImageView) v.receiverImage, imageUrl, imageLoader);
            } else if (!Objects.equals(lastText, text)) {
                lastText = pendingText = text;
                ((TextView) v.receiverText).setText(text);
            }
            if (!Objects.equals(lastSubtitle, computedSubtitle)) {
                lastSubtitle = computedSubtitle;
                ((TextView) v.receiverTime).setText(computedSubtitle);
            }
        }
    }

    /**
     * Loads the image for an image bubble. A new URL starts the load and wires
     * the click; the aspect ratio is applied once it is known for the URL.
     */
    public final void loadImage(ImageView imageView, String imageUrl,
                                  ImageLoader imageLoader) {
        // The reference check is a fast path. Objects.equals treats two nulls as equal and one
        // null as a change.
        boolean changed = lastImageUrl != imageUrl && !Objects.equals(lastImageUrl, imageUrl);
        if (changed) {
            lastImageUrl = imageUrl;
            cachedAspect = -1f;                 // new URL → re-measure
            imageLoader.load(imageView, imageUrl, this, 0);
            // The click is wired only when there is a URL and the loader has a listener. Otherwise
            // it is cleared, so a reused row cannot keep the previous URL's click.
            if (imageUrl != null && imageLoader.imageClickListener != null) {
                imageView.setOnClickListener(new ClickHandler(8, imageLoader, imageUrl));
            } else {
                imageView.setOnClickListener(null);
            }
        }

        // While the ratio is unknown, every bind looks it up again. It is applied once it appears
        // in aspectRatios and not again for the same URL.
        if (cachedAspect == -1f) {
            Float a = (imageUrl != null)
                    ? (Float) imageLoader.aspectRatios.get(imageUrl) : null;
            if (a != null) {
                cachedAspect = a;
                imageLoader.applyAspect(imageView, a);
            }
        }
    }

}
