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
    public final MessageActivity a;

    public MessageCallbacks(MessageActivity message) { this.a = message; }

    @Override public void onError(String error) {
        MessageActivity x =
            this.a;
        // No toast while the activity is finishing.
        if (!x.isFinishing()) x.showToast(x.getString(2131887071));
    }

    @Override public void onImageClick(String url) {
        Context c = a;
        Intent i = new Intent(c, FullImageActivity.class);
        // The URL travels as the "image_url" extra. The receiving screen must read that same key.
        i.putExtra("image_url", url); c.startActivity(i);
    }

    public void onBlockStatus(boolean byPeer, boolean bySelf) {
        MessageActivity x = a;
        // The block flags and the busy flag are set before updateBlockState runs. The block-check flag
        // is released last.
        x.isBlockedByPeer = byPeer; x.isBlocked = bySelf; x.isNetworkBusy = true;
        x.updateBlockState(); x.checkingBlock.set(false);
    }
}
