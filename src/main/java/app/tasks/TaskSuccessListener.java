package app.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

import app.cards.CardsFragment;

/** Runs the completion of a committed card batch, unless the fragment has shut down. mode is not read: BatchRunnable passes only 9. */
public final class TaskSuccessListener implements OnSuccessListener<Object> {

    public final CardsFragment host;
    public final Runnable onSuccess;

    public TaskSuccessListener(int mode, CardsFragment host, Runnable onSuccess) {
        this.host = host;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onSuccess(Object result) {
        if (onSuccess != null && host.loadState.get() != 3) onSuccess.run();
    }
}
