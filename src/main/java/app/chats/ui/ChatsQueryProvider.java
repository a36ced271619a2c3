/*
 * Gives the repository the fragment's chats collection and handles pull-to-refresh. A refresh with
 * no adapter yet, or already in remote mode, only stops the spinner. Otherwise it switches
 * fragment and adapter to remote mode, resets pendingUpdates, schedules refreshTimeout after 3000
 * ms and enqueues a type 8 reload.
 */
package app.chats.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.CollectionReference;

import layoutbinding.ChatsFragmentBinding;

public final class ChatsQueryProvider implements ChatsCollectionProvider, SwipeRefreshLayout.OnRefreshListener {
    public final ChatsFragment presenter;

    public ChatsQueryProvider(ChatsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public CollectionReference get() {
        return presenter.chatsCollection();
    }

    @Override
    public void onRefresh() {
        ChatsFragment fragment = presenter;
        if (fragment.adapter == null || fragment.remoteMode) {
            ChatsFragmentBinding binding = fragment.binding;
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            return;
        }
        fragment.remoteMode = true;
        fragment.pendingUpdates.set(0);
        fragment.adapter.remote = true;
        fragment.executors.schedule(fragment.refreshTimeout, 3000L);
        fragment.enqueue(new ChatsActionTask(fragment, 8));
    }
}
