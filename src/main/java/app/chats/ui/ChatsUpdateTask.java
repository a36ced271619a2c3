package app.chats.ui;

import com.chat.saudidating.Chats.ChatsClass;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.firebase.Timestamp;

/**
 * The type picks a step. 0 compares and replaces, 1 queues step 2, 2 applies changes to the
 * adapter, 3 merges into the repository, and any other type queues step 0.
 */
public final class ChatsUpdateTask implements Runnable {
    public final int type;
    public final ChatsFragment host;
    public final List items;

    public ChatsUpdateTask(ChatsFragment host, ArrayList items, int type) {
        this.type = type;
        this.host = host;
        this.items = items;
    }

    @Override
    public final void run() {
        final List list = this.items;
        final ChatsFragment fragment = this.host;
        switch (this.type) {
            case 0: {
                // The view may have gone while this step waited in the queue.
                if (fragment.adapter == null) return;
                ArrayList oldChats = fragment.adapter.chats;
                boolean sameOrder = false;
                final int oldSize = oldChats.size(), newSize = list.size();
                // Only the first min(old, new) items are compared for receiver and timestamp; a longer new
                // list still replaces, so chats beyond the shown ones appear. A shorter one replaces too,
                // so deleted chats go, unless it is the listener's full window of 20 above paged chats.
                final int compareSize = Math.min(oldSize, newSize);
                // Skip the rebuild when receivers and timestamps are unchanged
                if (compareSize != 0) {
                    boolean mismatch = false;
                    for (int i = 0; i < compareSize; i++) {
                        ChatsClass oldItem = (ChatsClass) oldChats.get(i);
                        ChatsClass newItem = (ChatsClass) list.get(i);
                        if (!Objects.equals(oldItem.getUser_receiver(), newItem.getUser_receiver())) {
                            mismatch = true; break;
                        }
                        Timestamp oldTs = oldItem.getUser_datesent();
                        Timestamp newTs = newItem.getUser_datesent();
                        if ((oldTs == null && newTs != null) || (oldTs != null && newTs == null)) {
                            mismatch = true; break;
                        }
                        // newTs cannot be null here, because a one-sided null was caught above.
                        if (oldTs != null && (oldTs.getSeconds() != newTs.getSeconds() || oldTs.getNanoseconds() != newTs.getNanoseconds())) {
                            mismatch = true; break;
                        }
                    }
                    if (!mismatch) sameOrder = newSize == oldSize || newSize == 20 && oldSize > 20;
                } else sameOrder = oldChats.isEmpty() == (newSize == 0);
                if (sameOrder) return;
                fragment.adapter.replaceAll((ArrayList) list);
                fragment.onChatsReplaced();
                return;
            }
            case 1: {
                fragment.enqueue(new ChatsUpdateTask(fragment, (ArrayList) list, 2));
                return;
            }
            case 2: {
                ChatsAdapter adapter = fragment.adapter;
                if (adapter == null) return;
                final int changeCount = list.size();
                for (int i = 0; i < changeCount; i++) {
                    final ChatChange diff = (ChatChange) list.get(i);
                    ChatsClass chat = diff.chat;
                    String id = chat.getUser_receiver();
                    // Changes without a receiver are skipped.
                    if (id == null) continue;
                    if (diff.changeType == DocumentChange.Type.ADDED && !adapter.indexByReceiver.containsKey(id)) {
                        adapter.insertSorted(chat);
                    } else {
                        // A modified or deleted chat, or one paged in earlier that enters the listener's
                        // window again as ADDED, loses every row with its receiver, scanning backwards so
                        // removals do not shift unvisited indices. Unless deleted, it is then reinserted
                        // at its new sorted place.
                        adapter.indexByReceiver.remove(id);
                        ArrayList localChats = adapter.chats;
                        for (int j = localChats.size() - 1; j >= 0; j--) {
                            if (id.equals(((ChatsClass) localChats.get(j)).getUser_receiver())) {
                                localChats.remove(j);
                                adapter.notifyItemRemoved(j);
                            }
                        }
                        if (diff.changeType != DocumentChange.Type.REMOVED) adapter.insertSorted(chat);
                    }
                }
                fragment.onChatsChanged();
                // The repository merge runs on the executor after the adapter has been updated.
                fragment.executors.execute(new ChatsUpdateTask(fragment, (ArrayList) list, 3), 2);
                return;
            }
            case 3: {
                fragment.repository.mergeChanges((ArrayList) list);
                return;
            }
            default: {
                fragment.enqueue(new ChatsUpdateTask(fragment, (ArrayList) list, 0));
                return;
            }
        }
    }
}
