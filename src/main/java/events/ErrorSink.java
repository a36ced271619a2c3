package events;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user of a failure in a row. payload is the Context of the toast; it is an Object because
 * ActionRunnable kind 14 reads a RangeView from it.
 */
public final class ErrorSink {
    public final Object payload;

    public ErrorSink(Object payload) {
        this.payload = payload;
    }

    public void fail(String msg) {
        Toast.makeText((Context) payload, msg, Toast.LENGTH_SHORT).show();
    }
}
