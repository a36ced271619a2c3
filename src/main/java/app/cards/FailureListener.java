package app.cards;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Every failure shows the stored message; mode 1, the user load, also frees loadState for a new load.
 * The exception isn't read.
 */
public final class FailureListener implements OnFailureListener {

    public final int mode;
    public final CardsFragment host;
    public final String message;

    public FailureListener(CardsFragment host, String message, int mode) {
        this.mode = mode;
        this.host = host;
        this.message = message;
    }

    @Override
    public void onFailure(Exception e) {
        String message = this.message;
        CardsFragment host = this.host;
        switch (mode) {
            case 0: {
                final String[] CACHE = CardsFragment.STRINGS;
                host.showError(message);
                break;
            }
            default: {
                final String[] CACHE = CardsFragment.STRINGS;
                host.loadState.compareAndSet(1, 0);
                host.showError(message);
                break;
            }
        }
    }
}
