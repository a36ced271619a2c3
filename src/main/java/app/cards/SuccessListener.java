/*
 * Delivers a successful Firestore result to a BatchConsumer, wrapped in ConsumerRunnable and
 * posted to the fragment's main handler, as long as the fragment is current. When it isn't, the
 * result is dropped and loadState moves from 1 back to 0.
 */
package app.cards;

import com.google.android.gms.tasks.OnSuccessListener;

import app.util.BatchConsumer;

public final class SuccessListener implements OnSuccessListener {

    public final int mode;
    public final CardsFragment host;
    public final BatchConsumer task;

    public SuccessListener(CardsFragment host, BatchConsumer task, int mode) {
        this.mode = mode;
        this.host = host;
        this.task = task;
    }

    @Override
    public void onSuccess(Object o) {
        BatchConsumer task = this.task;
        CardsFragment host = this.host;
        switch (mode) {
            case 0: {
                final String[] CACHE = CardsFragment.STRINGS;
                // When the host isn't current, a running load (1) goes back to 0, which CardsAction
                // mode 2 accepts for a new load; a shutdown (3) stays.
                if (host.isCurrent())
                    CardsFragment.MAIN_HANDLER.post(new ConsumerRunnable(task, o, 1));
                else host.loadState.compareAndSet(1, 0);
                break;
            }
            default: {
                final String[] CACHE = CardsFragment.STRINGS;
                // The default mode differs from mode 0 only in the ConsumerRunnable mode it posts,
                // which makes the same accept call.
                if (host.isCurrent())
                    CardsFragment.MAIN_HANDLER.post(new ConsumerRunnable(task, o, 2));
                else host.loadState.compareAndSet(1, 0);
            }
        }
    }
}
