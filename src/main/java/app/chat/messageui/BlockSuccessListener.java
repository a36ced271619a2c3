package app.chat.messageui;

import com.google.android.gms.tasks.OnSuccessListener;

/** Block (kind 0) or unblock (kind 1) written: hands over to the screen's callback. */
public final class BlockSuccessListener implements OnSuccessListener<Object> {
    public final ResultCallback cb;
    public final int kind;

    public BlockSuccessListener(ResultCallback cb, int kind) {
        this.cb = cb;
        this.kind = kind;
    }

    @Override public void onSuccess(Object o) { cb.onSuccess(o); }
}
