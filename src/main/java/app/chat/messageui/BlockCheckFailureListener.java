package app.chat.messageui;

import com.google.android.gms.tasks.OnFailureListener;

/** The block lookup failed; the 10 s ActivityTask 0 releases the check guard. */
public final class BlockCheckFailureListener implements OnFailureListener {
    public final MessageCallbacks cb;

    public BlockCheckFailureListener(MessageCallbacks cb, int kind) {
        this.cb = cb;
    }

    @Override public void onFailure(Exception e) { cb.onError(e.getMessage()); }
}
