package app.chat.messageui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** Runs a Runnable when a Task succeeds or fails, whichever it is attached as. */
public final class RunOnResult implements OnSuccessListener<Object>, OnFailureListener {
    public final Runnable r;

    public RunOnResult(Runnable r) { this.r = r; }

    @Override public void onSuccess(Object o) { r.run(); }

    @Override public void onFailure(Exception e) { r.run(); }
}
