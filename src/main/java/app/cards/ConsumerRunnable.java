/*
 * Passes a stored value to a BatchConsumer when run. SuccessListener posts it to the fragment's
 * main handler, so a Firestore result is consumed through that handler.
 */
package app.cards;

import app.util.BatchConsumer;

public final class ConsumerRunnable implements Runnable {

    public final int mode;
    public final BatchConsumer task;
    public final Object value;

    public ConsumerRunnable(BatchConsumer task, Object value, int mode) {
        this.mode = mode;
        this.task = task;
        this.value = value;
    }

    @Override
    public void run() {
        BatchConsumer task = this.task;
        Object value = this.value;
        // All three modes make the same accept call.
        switch (mode) {
            case 0:
                final String[] CACHE = CardsFragment.STRINGS;
                task.accept(value);
                break;
            case 1:
                task.accept(value);
                break;
            default:
                task.accept(value);
        }
    }
}
