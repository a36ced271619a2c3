package app.chat.messageui;

import android.content.Context;
import android.content.Intent;

import blocking.BlockStatusCallback;

import com.chat.saudidating.Message.FullImageActivity;
import com.chat.saudidating.Message.MessageActivity;

/**
 * Block status and image click callbacks of the message screen.
 */
public final class MessageCallbacks
        implements BlockStatusCallback,
                   ImageClickListener {
    /** The Activity the callbacks act on. */
    public final MessageActivity activity;

    public MessageCallbacks(MessageActivity message) { this.activity = message; }

    @Override public void onError(String error) {
        MessageActivity x =
            this.activity;
        // No toast while the activity is finishing.
        if (!x.isFinishing()) x.showToast(x.getString(2131887071));
    }

    @Override public void onImageClick(String url) {
        Context c = activity;
        Intent i = new Intent(c, FullImageActivity.class);
        // The URL travels as the "image_url" extra. The receiving screen must read that same key.
        i.putExtra("image_url", url); c.startActivity(i);
    }

    public void onBlockStatus(boolean byPeer, boolean bySelf) {
        MessageActivity x = activity;
        // The block flags and blockStatusKnown are set before updateBlockState runs. The block-check flag
        // is released last.
        x.isBlockedByPeer = byPeer; x.isBlocked = bySelf; x.blockStatusKnown = true;
        x.updateBlockState(); x.checkingBlock.set(false);
    }
}
