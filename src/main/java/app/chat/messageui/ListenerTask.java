/*
 * Kind 0 queues ActionRunnable kind 9 on the cache executor. It then collects up to 25 of the
 * newest cached messages and posts them, oldest first, to the adapter's handler as ChatTask kind
 * 2, which adds them and attaches the live listener. Other kinds only attach the listener, and
 * only while adapter.listening is true.
 */
package app.chat.messageui;

import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Collection;

import app.dispatch.ActionRunnable;
import listeners.SnapshotHandler;

/**
 * Kind 0 shows the newest cached messages, other kinds attach the live listener.
 */
public final class ListenerTask implements Runnable {
    public final int kind; // 0 show cached messages, other: attach listener
    public final MessageAdapter adapter;

    public ListenerTask(MessageAdapter repository, int k) {
        kind = k; adapter = repository;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                MessageAdapter r = adapter;
                MessageCache cache = r.cache;
                cache.executor.execute(new ActionRunnable(cache, 9));
                // Newest 25 entries, collected newest first, then reversed.
                MessageClass[] latest = new MessageClass[25];
                int count = 0;
                // descendingMap walks the sort keys from highest to lowest, so the newest entries
                // come first.
                for (CachedMessage entry : (Collection<CachedMessage>) cache.sortedEntries.descendingMap().values()) {
                    if (count >= 25) {
                        break;
                    }
                    latest[count] = cache.toMessage(entry);
                    count++;
                }
                ArrayList list = new ArrayList<>(count);
                // count drops to the last filled index. For example, 3 entries fill latest[0..2]
                // newest first, and the loop adds 2, 1, 0, so the list runs oldest to newest.
                count--;
                for (; count >= 0; count--) {
                    list.add(latest[count]);
                }
                r.handler.post(new ChatTask(r, list, 2));
                return;
            }
            default: {
                MessageAdapter r = adapter;
                if (r.listening.get()) {
                    ListenerRegistration registration = r.listenerRegistration;
                    // The old registration is removed, so a repeated run never leaves two
                    // listeners attached.
                    if (registration != null) {
                        registration.remove();
                        r.listenerRegistration = null;
                    }
                    r.listenerRegistration = r.query.limitToLast(25L).addSnapshotListener(new SnapshotHandler(r, 3));
                }
                return;
            }
        }
    }
}
