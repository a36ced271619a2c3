package app.chat.messageui;

import com.chat.saudidating.Message.MessageClass;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** A fetched page: the new messages join the page's cached ones, are shown and cached. */
public final class PageResultListener implements OnSuccessListener<QuerySnapshot> {
    public final MessageAdapter r;
    public final ArrayList<MessageClass> items;
    public final HashSet<String> seenIds;
    public final boolean older;
    public final AtomicBoolean gate;

    public PageResultListener(MessageAdapter r, ArrayList items, HashSet seenIds, boolean older, AtomicBoolean gate) {
        this.r = r;
        this.items = items;
        this.seenIds = seenIds;
        this.older = older;
        this.gate = gate;
    }

    @Override public void onSuccess(QuerySnapshot snap) {
        List<DocumentSnapshot> docs = snap.getDocuments();
        ArrayList<MessageClass> fetched = new ArrayList<>(docs.size());
        for (DocumentSnapshot d : docs) {
            if (seenIds.contains(d.getId()) || r.knownMessages.containsKey(d.getId())) continue;
            MessageClass m = MessageClass.from(d);
            items.add(m);
            fetched.add(m);
        }
        if (older && docs.isEmpty()) r.endReached = true;
        if (r.listening.get()) {
            r.addMessages(items, older);
            r.offerCursor(docs);
        }
        r.cache.executor.execute(new ChatTask(r, fetched, 1));
        gate.set(false);
    }
}
