package cache;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicBoolean;

/** Kind 14: a page fetch failed, so the page gate opens for the next try. */
public final class FlagResetListener implements OnFailureListener {
    public final AtomicBoolean gate;
    public final int kind;

    public FlagResetListener(AtomicBoolean gate, int kind) {
        this.gate = gate;
        this.kind = kind;
    }

    @Override public void onFailure(Exception e) { gate.set(false); }
}
