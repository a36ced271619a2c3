package app.chat.messageui;

import com.google.android.gms.tasks.OnSuccessListener;

/** Block or unblock written: hands over to the screen's callback. */
public final class BlockSuccessListener implements OnSuccessListener<Object> {
    public final ResultCallback cb;

    public BlockSuccessListener(ResultCallback cb, int kind) {
        this.cb = cb;
    }

    @Override public void onSuccess(Object o) { cb.onSuccess(o); }
}
