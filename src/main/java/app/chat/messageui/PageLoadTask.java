/*
 * Filters a page down to messages whose id is not yet in adapter.knownMessages. With 25 or more
 * new items it adds them and releases loadingGate. Otherwise, when a usable cursor or time exists,
 * it queries Firestore for more messages, before the cursor or time when direction is true and
 * after it when false. The results, together with the set of ids already held, go to
 * PageResultListener, and a failed query goes to FlagResetListener kind 14. The three early exits
 * clear loadingGate here; the query path hands it to those listeners.
 */
package app.chat.messageui;

import cache.FlagResetListener;

import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.firebase.Timestamp;

/**
 * Adds a page of messages; when fewer than 25 of them are new, it first fetches
 * more from Firestore (at least 12) before or after the cursor or time.
 */
public final class PageLoadTask implements Runnable {
    public final MessageAdapter adapter;
    public final List pageItems;
    public final boolean direction;
    public final AtomicBoolean loadingGate;
    public final DocumentSnapshot cursorSnapshot;
    public final long sinceMs;

    public PageLoadTask(MessageAdapter host,
                 ArrayList newItems,
                 boolean dir,
                 AtomicBoolean gate,
                 DocumentSnapshot cursorSnap,
                 long since) {
        this.adapter = host;
        this.pageItems = newItems;
        this.direction = dir;
        this.loadingGate = gate;
        this.cursorSnapshot = cursorSnap;
        this.sinceMs = since;
    }

    @Override public final void run() {
        MessageAdapter r = this.adapter;
        int size = pageItems.size();
        ArrayList uniqueItems = new ArrayList<>(size);
        for (MessageClass item : (List<MessageClass>) pageItems) {
            String id = MessageAdapter.messageId(item);
            if (id != null && !r.knownMessages.containsKey(id)) uniqueItems.add(item);
        }
        int n = uniqueItems.size();
        if (n >= 25) { r.addMessages(uniqueItems, direction);
            loadingGate.set(false); return; }
        // A cursor document without a chat_datesent timestamp ends the load at once. Only the gate
        // is released; the new items are not added.
        if (cursorSnapshot != null && cursorSnapshot.getTimestamp("chat_datesent") == null) {
            loadingGate.set(false); return; }
        // Without a cursor, a forward load needs a positive sinceMs.
        if (cursorSnapshot == null && !direction && sinceMs <= 0L) { loadingGate.set(false); return; }

        // The limit asks for the shortfall but never fewer than 12. For example, 20 new items give
        // max(5, 12) = 12, and 3 give 22.
        int limit = Math.max(25 - uniqueItems.size(), 12);
        Query q = r.query;
        if (cursorSnapshot != null) {
            // With direction true, endBefore plus limitToLast takes the documents just before the
            // cursor. With false, startAfter plus limit takes the ones just after it.
            q = (direction) ? q.endBefore(cursorSnapshot).limitToLast(limit) : q.startAfter(cursorSnapshot).limit(limit);
        } else {
            // The milliseconds are split into Timestamp parts. For example, 1500 ms gives 1 s and
            // 500 * 1000000 = 500000000 ns.
            long seconds = sinceMs / 1000L; int nanos = (int) (sinceMs % 1000L * 1000000L);
            // Long.MAX_VALUE is the open upper bound, past Timestamp's range: the newest page.
            Timestamp ts = sinceMs == Long.MAX_VALUE ? null : new Timestamp(seconds, nanos);
            // r.query is already ordered by chat_datesent, then id.
            q = (direction) ? (ts == null ? q : q.whereLessThan("chat_datesent", ts)).limitToLast(limit)
                    : q.whereGreaterThan("chat_datesent", ts).limit(limit);
        }
        // A capacity of twice the count plus one keeps the set from resizing under the default
        // load factor. It holds the ids of the new items for PageResultListener.
        HashSet seen = new HashSet<>(uniqueItems.size() * 2 + 1);
        for (MessageClass item : (ArrayList<MessageClass>) uniqueItems) {
            String id = MessageAdapter.messageId(item);
            if (id != null) seen.add(id);
        }
        q.get().addOnSuccessListener(new PageResultListener(r, uniqueItems, seen, direction, loadingGate))
                .addOnFailureListener(new FlagResetListener(loadingGate, 14));
    }
}
