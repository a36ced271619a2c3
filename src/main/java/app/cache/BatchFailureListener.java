package app.cache;

import com.google.android.gms.tasks.OnFailureListener;

import app.cards.BatchRunnable;
import app.cards.CardsFragment;
import app.util.BatchConsumer;

/** A failed commit is shown with a retry that builds the same batch again (BatchRunnable mode 1). mode is not read: BatchRunnable passes only 1. */
public final class BatchFailureListener implements OnFailureListener {

    public final CardsFragment host;
    public final BatchConsumer task;
    public final Runnable onSuccess;

    public BatchFailureListener(CardsFragment host, BatchConsumer task, Runnable onSuccess, int mode) {
        this.host = host;
        this.task = task;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onFailure(Exception e) {
        if (host.loadState.get() != 3)
            host.onBatchError("Save failed: " + e.getMessage(), new BatchRunnable(host, task, onSuccess, 1));
    }
}
