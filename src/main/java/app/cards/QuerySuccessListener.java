package app.cards;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

/** The users I liked and passed join the swiped set, then the card load starts. mode is not read: ProfileLoader passes only 0. */
public final class QuerySuccessListener implements OnSuccessListener<List<Object>> {

    public final CardsFragment host;

    public QuerySuccessListener(CardsFragment host, int mode) {
        this.host = host;
    }

    @Override
    public void onSuccess(List<Object> results) {
        for (Object r : results)
            for (DocumentSnapshot d : ((QuerySnapshot) r).getDocuments()) host.messageCache.entries.add(d.getId());
        host.messageCache.persist();
        CardsFragment.MAIN_HANDLER.post(new CardsAction(host, 2));
    }
}
