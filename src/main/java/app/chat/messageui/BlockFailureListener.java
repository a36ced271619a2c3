/*
 * Turns a failed task into the ResultCallback's argument-free onFailure, so the exception's
 * details go no further.
 */
package app.chat.messageui;

import com.google.android.gms.tasks.OnFailureListener;

public final class BlockFailureListener implements OnFailureListener {
    public final ResultCallback cb;

    public BlockFailureListener(ResultCallback cb, int kind) {
        this.cb = cb;
    }

    @Override public void onFailure(Exception e) { cb.onFailure(); }
}
