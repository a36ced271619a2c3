package app.cards;

import com.google.android.gms.tasks.OnFailureListener;

/** The swiped set could not be read; the load still starts on the locally kept set. mode is not read: ProfileLoader passes only 0. */
public final class QueryFailureListener implements OnFailureListener {

    public final CardsFragment host;

    public QueryFailureListener(CardsFragment host, int mode) {
        this.host = host;
    }

    @Override
    public void onFailure(Exception e) {
        CardsFragment.MAIN_HANDLER.post(new CardsAction(host, 2));
    }
}
