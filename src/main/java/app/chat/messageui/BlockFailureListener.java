package app.chat.messageui;

import com.google.android.gms.tasks.OnFailureListener;

public final class BlockFailureListener implements OnFailureListener {
    public final ResultCallback cb;
    public final int kind;

    public BlockFailureListener(ResultCallback cb, int kind) {
        this.cb = cb;
        this.kind = kind;
    }

    @Override public void onFailure(Exception e) { cb.onFailure(); }
}
