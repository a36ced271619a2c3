/*
 * Converts each snapshot of the message query into a new list of MessageClass objects. The list
 * goes through two ChatTask steps: kind 0 runs at once on this callback's thread, and kind 1 runs
 * on the cache's executor.
 */
package listeners;

import app.chat.messageui.ChatTask;
import app.chat.messageui.MessageAdapter;

import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/** The live window of the newest messages; each snapshot is shown, then cached. */
public final class SnapshotHandler implements EventListener<QuerySnapshot> {
    public final MessageAdapter adapter;

    public SnapshotHandler(MessageAdapter adapter, int kind) {
        this.adapter = adapter;
    }

    @Override public void onEvent(QuerySnapshot snap, FirebaseFirestoreException e) {
        // An error or a missing snapshot shows a toast and leaves the displayed messages as they
        // were.
        if (e != null || snap == null) {
            adapter.activity.showToast("Failed to load messages");
            return;
        }
        List<DocumentSnapshot> docs = snap.getDocuments();
        ArrayList<MessageClass> list = new ArrayList<>(docs.size());
        for (DocumentSnapshot d : docs) list.add(MessageClass.from(d));
        new ChatTask(adapter, list, 0).run();
        // The cursor receives the raw documents only after the rows have been updated.
        adapter.offerCursor(docs);
        // Both tasks share one list object, which is built fresh for every event, so a later
        // snapshot cannot change what this task stores.
        adapter.cache.executor.execute(new ChatTask(adapter, list, 1));
    }
}
