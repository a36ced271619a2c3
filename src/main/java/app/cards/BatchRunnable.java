/*
 * Runs a Firestore write batch for CardsFragment. Mode 0 builds a batch, lets the BatchConsumer
 * fill it and commits it, sending success to TaskSuccessListener and failure to
 * BatchFailureListener. Every other mode hands the consumer and success callback to the fragment's
 * commit. If building or filling the batch throws, the fragment gets an error with a mode 1
 * runnable as its retry, so a retry goes through commit instead of this path.
 */
package app.cards;

import com.google.firebase.firestore.WriteBatch;

import app.cache.BatchFailureListener;
import app.tasks.TaskSuccessListener;
import app.util.BatchConsumer;

public final class BatchRunnable implements Runnable {

    public final int mode;
    public final CardsFragment host;
    public final BatchConsumer task;
    public final Runnable onSuccess;

    public BatchRunnable(CardsFragment host, BatchConsumer task, Runnable onSuccess, int mode) {
        this.mode = mode;
        this.host = host;
        this.task = task;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        CardsFragment f = this.host;
        BatchConsumer t = this.task;
        Runnable s = this.onSuccess;
        switch (mode) {
            case 0:
                // Load state 3 stops the batch before it is built, and the same check keeps the
                // error report below from showing.
                if (f.loadState.get() == 3) return;
                try {
                    WriteBatch batch = f.db.batch();
                    t.accept(batch);
                    batch.commit()
                            .addOnSuccessListener(new TaskSuccessListener(9, f, s))
                            .addOnFailureListener(new BatchFailureListener(f, t, s, 1));
                } catch (Exception e) {
                    if (f.loadState.get() != 3) {
                        f.onBatchError("Batch creation failed", new BatchRunnable(f, t, s, 1));
                    }
                }
                break;
            case 1:
                f.commit(t, s);
                break;
            default:
                f.commit(t, s);
                break;
        }
    }
}
