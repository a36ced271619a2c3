/*
 * Runs one of several chat-list steps on a ChatsFragment, picked by the integer type given at
 * construction, so one Runnable class serves every queued step. Type 5 builds the repository for
 * the signed-in user and then passes type 9 to runOnMain, or type 0 if building throws. Type 9
 * creates the adapter once, attaches it to the list and enqueues type 1, which starts the first
 * page. The other types load a further page (3), restart loading after dropping the live listener
 * (8), reattach the listener (2 and default), scroll (4, 7) or reload in remote mode (6).
 */
package app.chats.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;

import java.lang.ref.WeakReference;

import layoutbinding.ChatsFragmentBinding;

import tasks.FragmentCallback;

public final class ChatsActionTask implements Runnable {
    public final int type;
    public final ChatsFragment host;

    public ChatsActionTask(ChatsFragment host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Error path queued by type 5 when building the repository throws. The spinner and
            // message are touched only while the fragment is active and its binding still exists.
            case 0: {
                ChatsFragment fragment = this.host;
                if (fragment.isActive()) {
                    ChatsFragmentBinding binding = fragment.binding;
                    if (binding != null) {
                        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
                        fragment.showError("Initialization failed");
                    }
                }
                return;
            }
            case 1: {
                ChatsFragment fragment = this.host;
                ChatsAdapter adapter = fragment.adapter;
                // Initial load, only once and only while the list is empty
                if (adapter != null && adapter.chats.isEmpty() && adapter.refreshing.compareAndSet(false, true) && !adapter.loading && !adapter.repository.loading.get() && !adapter.remote) {
                    // Resets paging on both adapter and repository so loadNextPage starts from the
                    // top: firstPage true makes it call fetchChats(false), and a null lastDocument
                    // with hasCursor false clears the cursor. The compareAndSet lets only one
                    // caller through while refreshing is true.
                    adapter.hasMore = true;
                    adapter.firstPage = true;
                    ChatsRepository repository = adapter.repository;
                    repository.lastDocument = null;
                    repository.hasCursor.set(false);
                    repository.loading.set(false);
                    adapter.loadNextPage();
                }
                return;
            }
            case 2: {
                ChatsFragment fragment = this.host;
                if (fragment.isActive()) {
                    // listenerActive is cleared before attachListener runs, and pendingUpdates is
                    // decremented only after it, and only while the fragment is active.
                    fragment.listenerActive.set(false);
                    fragment.attachListener();
                    fragment.pendingUpdates.decrementAndGet();
                }
                return;
            }
            case 3: {
                // Enqueued by bindItem near the list end and by ChatsPageConsumer. loadNextPage
                // itself ignores the call while loading or once hasMore is false.
                if (this.host.adapter != null) this.host.adapter.loadNextPage();
                return;
            }
            case 4: {
                ChatsFragment fragment = this.host;
                // Jumps to the first row with zero offset, only while the view binding exists.
                if (fragment.binding != null) fragment.layoutManager.scrollToPositionWithOffset(0, 0);
                return;
            }
            case 5: {
                ChatsFragment fragment = this.host;
                try {
                    // With no user, no repository is made, so type 9 only stops the spinner. The
                    // application context is cached in appContext on first use; if getContext
                    // returns null, ctx stays null and is passed on that way.
                    FirebaseUser user = fragment.currentUser;
                    if (user != null) {
                        String uid = user.getUid();
                        Context ctx = fragment.appContext;
                        if (ctx == null) {
                            Context context = fragment.getContext();
                            ctx = fragment.appContext = context != null ? context.getApplicationContext() : null;
                        }
                        fragment.repository = new ChatsRepository(uid, ctx, new ChatsQueryProvider(fragment), fragment.destroyed);
                    }
                    // Type 9 is queued even when nobody is signed in. Any exception in the block
                    // queues type 0 instead.
                    fragment.executors.runOnMain(new ChatsActionTask(fragment, 9));
                } catch (Exception e) {
                    fragment.executors.runOnMain(new ChatsActionTask(fragment, 0));
                }
                return;
            }
            case 6: {
                ChatsFragment fragment = this.host;
                // Does nothing unless the fragment is in remote mode.
                if (fragment.remoteMode) fragment.reloadRemote();
                return;
            }
            case 7: {
                ChatsFragment fragment = this.host;
                if (fragment.binding != null) {
                    // A position of -1 means nothing to restore. After a restore both values are
                    // reset, so it happens once. Example: a saved 12 with offset 40 puts row 12 at
                    // 40 pixels from the top, then the fields become -1 and 0.
                    int position = fragment.savedScrollPosition;
                    if (position >= 0) {
                        LinearLayoutManager llm = fragment.layoutManager;
                        if (llm != null) {
                            llm.scrollToPositionWithOffset(position, fragment.savedScrollOffset);
                            fragment.savedScrollPosition = -1;
                            fragment.savedScrollOffset = 0;
                        }
                    }
                }
                return;
            }
            case 8: {
                ChatsAdapter adapter = this.host.adapter;
                // Full reload used by pull-to-refresh, skipped while any page load is in flight.
                // The live listener is removed and cleared first, ignoring removal errors.
                // firstPage is false, so with remote already set by onRefresh, loadNextPage calls
                // fetchChats(true).
                if (adapter == null || adapter.loading || adapter.repository.loading.get()) return;
                ChatsFragment fragment = adapter.fragment;
                fragment.listenerActive.set(false);
                ListenerRegistration listenerRegistration = fragment.chatsListener;
                if (listenerRegistration != null) try { listenerRegistration.remove(); } catch (Exception ignored) {}
                fragment.chatsListener = null;
                adapter.hasMore = true;
                adapter.firstPage = false;
                adapter.loadNextPage();
                return;
            }
            case 9: {
                ChatsFragment fragment = this.host;
                // Stops the spinner and leaves if the fragment or its view is not ready, or if there
                // is no repository because nobody is signed in.
                if (!fragment.isActive() || !fragment.viewReady || fragment.repository == null) {
                    ChatsFragmentBinding binding = fragment.binding;
                    if (binding != null) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
                    return;
                }
                // The adapter is created only once per view. The repository holds the callback
                // through a WeakReference, so the fragment keeps it reachable.
                if (fragment.adapter == null && fragment.viewReady) {
                    fragment.adapter = new ChatsAdapter(fragment.repository, fragment, fragment.remoteMode);
                    fragment.adapter.statusListener = fragment.statusListener;
                    ChatsRepository repo = fragment.repository;
                    FragmentCallback callback = fragment.cacheCallback = new FragmentCallback(fragment, 1);
                    repo.cacheCallbackRef = new WeakReference<>(callback);
                    ((RecyclerView) fragment.binding.chatList).setAdapter(fragment.adapter);
                    // The first page load is enqueued rather than run inline.
                    fragment.enqueue(new ChatsActionTask(fragment, 1));
                }
                return;
            }
            // Any other type only reattaches the listener.
            default: {
                this.host.attachListener();
                return;
            }
        }
    }

}
