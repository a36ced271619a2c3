package app.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

import app.cards.CardsFragment;

/** Mode 9 runs the completion of a committed card batch, unless the fragment has shut down. */
public final class TaskSuccessListener implements OnSuccessListener<Object> {

    public final int mode;
    public final CardsFragment host;
    public final Runnable onSuccess;

    public TaskSuccessListener(int mode, CardsFragment host, Runnable onSuccess) {
        this.mode = mode;
        this.host = host;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onSuccess(Object result) {
        if (onSuccess != null && host.loadState.get() != 3) onSuccess.run();
    }
}
