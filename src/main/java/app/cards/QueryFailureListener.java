package app.cards;

import com.google.android.gms.tasks.OnFailureListener;

/** Mode 0: the swiped set could not be read; the load still starts on the locally kept set. */
public final class QueryFailureListener implements OnFailureListener {

    public final int mode;
    public final CardsFragment host;

    public QueryFailureListener(CardsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onFailure(Exception e) {
        CardsFragment.MAIN_HANDLER.post(new CardsAction(host, 2));
    }
}
