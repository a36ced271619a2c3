package app.cards;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

/** Mode 0: the users I liked and passed join the swiped set, then the card load starts. */
public final class QuerySuccessListener implements OnSuccessListener<List<Object>> {

    public final int mode;
    public final CardsFragment host;

    public QuerySuccessListener(CardsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onSuccess(List<Object> results) {
        CardsFragment f = host;
        for (Object r : results)
            for (DocumentSnapshot d : ((QuerySnapshot) r).getDocuments()) f.messageCache.entries.add(d.getId());
        f.messageCache.persist();
        CardsFragment.MAIN_HANDLER.post(new CardsAction(f, 2));
    }
}
