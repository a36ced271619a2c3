/*
 * Receives the results of ChatsAdapter.loadNextPage: type 0 handles a loaded ChatsPage and any
 * other type an error. Both paths clear the adapter's loading flag and report to its
 * statusListener, so another page can be requested. On error, hasMore is set back to true so
 * paging can retry. Messages that ChatUtils.isNetworkError accepts are reported as "network".
 */
package app.chats.ui;

import java.util.ArrayList;

import com.chat.saudidating.Chats.ChatsClass;

import listeners.LoadStatusListener;

import io.reactivex.rxjava3.functions.Consumer;

public final class ChatsPageConsumer implements Consumer<Object> {
    public final int type;
    public final ChatsAdapter owner;

    public ChatsPageConsumer(ChatsAdapter owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) {
        switch (this.type) {
            case 0: {
                ChatsPage page = (ChatsPage) o;
                try {
                    owner.loading = false;
                    // An empty page ends paging. Rows are cleared only in remote mode or when none
                    // were shown, so an empty later page in local mode keeps the existing rows.
                    if (page.items.isEmpty()) {
                        owner.hasMore = false;
                        if (owner.remote || owner.chats.isEmpty()) {
                            final int removedCount = owner.chats.size();
                            owner.chats.clear();
                            owner.indexByReceiver.clear();
                            if (removedCount > 0) owner.notifyItemRangeRemoved(0, removedCount);
                        }
                    } else {
                        // In remote mode, or when nothing is shown yet, the page becomes the whole
                        // list. Otherwise each item is merged by insertSorted, which skips
                        // receivers already shown.
                        if (owner.remote || owner.chats.isEmpty()) owner.replaceAll((ArrayList) page.items);
                        else {
                            final int shownBefore = owner.chats.size();
                            final int count = page.items.size();
                            for (int i = 0; i < count; i++) owner.insertSorted((ChatsClass) page.items.get(i));
                            // After a first page served from the cache, the first network page holds
                            // only rows already shown; no new row gets bound to ask for more, so the
                            // page after it is fetched at once.
                            if (owner.chats.size() == shownBefore && page.hasMore) owner.fragment.enqueue(new ChatsActionTask(owner.fragment, 3));
                        }
                        owner.hasMore = page.hasMore;
                    }
                    LoadStatusListener statusUiListener = owner.statusListener;
                    if (statusUiListener != null) statusUiListener.onLoadStatus(false, false, null);
                } catch (Exception e) {
                    owner.loading = false;
                    owner.hasMore = true;
                    if (owner.statusListener != null) {
                        final String message = e.getMessage(); owner.statusListener.onLoadStatus(false, true, ChatUtils.isNetworkError(message) ? "network" : message);
                    }
                }
                return;
            }
            default: {
                Throwable error = (Throwable) o;
                owner.loading = false;
                owner.hasMore = true;
                if (owner.statusListener != null) {
                    final String message = error.getMessage(); owner.statusListener.onLoadStatus(false, true, ChatUtils.isNetworkError(message) ? "network" : message);
                }
                return;
            }
        }
    }
}
