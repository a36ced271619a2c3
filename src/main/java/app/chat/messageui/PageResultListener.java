/*
 * Merges one fetched page of messages into the list built for that page, skipping ids already in
 * seenIds or already shown by the adapter. While the adapter is listening, that whole list is
 * handed to it and the page's first document is offered as the next cursor. Only the newly fetched
 * messages go to a ChatTask on the cache executor.
 */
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
    public final MessageAdapter adapter;
    public final ArrayList<MessageClass> items;
    public final HashSet<String> seenIds;
    public final boolean older;
    public final AtomicBoolean gate;

    public PageResultListener(MessageAdapter adapter, ArrayList items, HashSet seenIds, boolean older, AtomicBoolean gate) {
        this.adapter = adapter;
        this.items = items;
        this.seenIds = seenIds;
        this.older = older;
        this.gate = gate;
    }

    @Override public void onSuccess(QuerySnapshot snap) {
        List<DocumentSnapshot> docs = snap.getDocuments();
        ArrayList<MessageClass> fetched = new ArrayList<>(docs.size());
        for (DocumentSnapshot d : docs) {
            if (seenIds.contains(d.getId()) || adapter.knownMessages.containsKey(d.getId())) continue;
            MessageClass m = MessageClass.from(d);
            items.add(m);
            fetched.add(m);
        }
        // An empty older page means no earlier messages exist, so binding the top row stops asking
        // for more.
        if (older && docs.isEmpty()) adapter.endReached = true;
        if (adapter.listening.get()) {
            adapter.addMessages(items, older);
            adapter.offerCursor(docs);
        }
        adapter.cache.executor.execute(new ChatTask(adapter, fetched, 1));
        // Cleared last, so binding the top row cannot start another page load before this page is
        // merged.
        gate.set(false);
    }
}
