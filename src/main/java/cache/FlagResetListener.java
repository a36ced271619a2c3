package cache;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicBoolean;

/** A page fetch failed, so the page gate opens for the next try. */
public final class FlagResetListener implements OnFailureListener {
    public final AtomicBoolean gate;

    public FlagResetListener(AtomicBoolean gate, int kind) {
        this.gate = gate;
    }

    @Override public void onFailure(Exception e) { gate.set(false); }
}
