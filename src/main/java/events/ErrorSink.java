package events;

import android.content.Context;
import android.widget.Toast;

/**
 * Holds one object for a later action. Kind 0: payload is the Context that fail() tells the user
 * in; ActionRunnable kind 14 reads a RangeView payload.
 */
public final class ErrorSink {
    public final int kind;

    public final Object payload;

    public ErrorSink(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }

    public void fail(String msg) {
        Toast.makeText((Context) payload, msg, Toast.LENGTH_SHORT).show();
    }
}
