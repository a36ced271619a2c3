package app.chat.messageui;

import android.content.ClipData;
import android.view.View;

/** Long-press on a text bubble copies its text; image rows have no text and copy nothing. */
public final class LongClickListener implements View.OnLongClickListener {
    public final MessageViewHolder h;

    public LongClickListener(MessageViewHolder h) { this.h = h; }

    @Override public boolean onLongClick(View v) {
        if (h.pendingText == null) return false;
        h.clipboard.setPrimaryClip(ClipData.newPlainText("message", h.pendingText));
        return true;
    }
}
