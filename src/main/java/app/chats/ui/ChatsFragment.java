package app.chats.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.chat.saudidating.Chats.ChatsClass;
import com.chat.saudidating.R;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import layoutbinding.ChatsFragmentBinding;

import listeners.LoadStatusListener;

import tasks.FragmentCallback;

/**
 * The chats tab: the signed-in user's chats under users/{uid}/chats, newest first, paged, kept
 * live by a snapshot listener on the newest 20, and reloaded from the server on a pull. The steps
 * are ChatsActionTask's kinds; setup is 5 on a background thread, then 9.
 */
public final class ChatsFragment extends Fragment implements LoadStatusListener, EventListener<QuerySnapshot> {
    public ChatsFragmentBinding binding;
    public ChatsAdapter adapter;
    public ChatsRepository repository;
    public volatile boolean remoteMode;
    // ChatsQueryProvider and ChatsActionTask 2 update this count; nothing reads it.
    public final AtomicInteger pendingUpdates = new AtomicInteger(0);
    public final AppExecutors executors = AppExecutors.instance;
    public final Runnable refreshTimeout = new ChatsActionTask(this, 6);
    public final AtomicBoolean listenerActive = new AtomicBoolean(false);
    public ListenerRegistration chatsListener;
    public LinearLayoutManager layoutManager;
    public int savedScrollPosition = -1, savedScrollOffset;
    public Context appContext;
    public FirebaseUser currentUser;
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean viewReady;
    public final LoadStatusListener statusListener = this;
    public FragmentCallback cacheCallback;
    // The listener's first snapshot is the whole window rather than changes.
    public boolean firstSnapshot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new ChatsFragmentBinding(inflater.inflate(R.layout.chats_fragment, container, false));
        return binding.swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            savedScrollPosition = savedInstanceState.getInt("chats_scroll_position", -1);
            savedScrollOffset = savedInstanceState.getInt("chats_scroll_offset", 0);
        }
        layoutManager = new LinearLayoutManager(requireContext());
        binding.chatList.setLayoutManager(layoutManager);
        binding.swipeRefresh.setOnRefreshListener(new ChatsQueryProvider(this));
        binding.swipeRefresh.setRefreshing(true);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        viewReady = true;
        // A view made again keeps the repository and its cache; step 9 only builds a new adapter.
        if (repository == null) executors.execute(new ChatsActionTask(this, 5), 2);
        else executors.runOnMain(new ChatsActionTask(this, 9));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveScroll();
        outState.putInt("chats_scroll_position", savedScrollPosition);
        outState.putInt("chats_scroll_offset", savedScrollOffset);
    }

    @Override
    public void onDestroyView() {
        saveScroll();
        viewReady = false;
        detachListener();
        if (adapter != null) adapter.disposables.clear();
        binding.chatList.setAdapter(null);
        adapter = null;
        remoteMode = false;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        super.onDestroy();
    }

    public void saveScroll() {
        if (binding == null || layoutManager == null) return;
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position < 0) return;
        View first = layoutManager.findViewByPosition(position);
        savedScrollPosition = position;
        savedScrollOffset = first != null ? first.getTop() : 0;
    }

    // Adapter changes must not happen during a bind, so steps always go through the main queue.
    public void enqueue(Runnable r) { executors.runOnMain(r); }

    public boolean isActive() { return isAdded() && !destroyed.get() && getActivity() != null; }

    public void showError(String message) {
        Context ctx = getContext();
        if (ctx != null) Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public CollectionReference chatsCollection() {
        return FirebaseFirestore.getInstance().collection("users").document(currentUser.getUid()).collection("chats");
    }

    public void loadAvatar(String url, ImageView target) {
        Glide.with(this).load(url).placeholder(R.drawable.delete).into(target);
    }

    public void attachListener() {
        if (adapter == null || repository == null || !listenerActive.compareAndSet(false, true)) return;
        CollectionReference chats = repository.currentCollection();
        if (chats == null) {
            listenerActive.set(false);
            return;
        }
        firstSnapshot = true;
        chatsListener = chats.orderBy("user_datesent", Query.Direction.DESCENDING).limit(20L).addSnapshotListener(this);
    }

    public void detachListener() {
        listenerActive.set(false);
        if (chatsListener != null) chatsListener.remove();
        chatsListener = null;
    }

    @Override
    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
        if (adapter == null) return;
        if (error != null) {
            // A failed listener is finished; ChatsActionTask 2 registers a new one later.
            chatsListener = null;
            executors.schedule(new ChatsActionTask(this, 2), 5000L);
            return;
        }
        if (firstSnapshot) {
            firstSnapshot = false;
            ArrayList<ChatsClass> chats = new ArrayList<>();
            ChatsRepository.toChats(value.getDocuments(), chats);
            new ChatsUpdateTask(this, chats, 4).run();
            return;
        }
        ArrayList<ChatChange> changes = new ArrayList<>();
        // A chat that only fell out of the full window of 20 is no newer than the 20th; a deleted one is.
        Timestamp last = value.size() < 20 ? null : value.getDocuments().get(19).getTimestamp("user_datesent");
        for (DocumentChange change : value.getDocumentChanges()) {
            ChatsClass chat = change.getDocument().toObject(ChatsClass.class);
            if (chat != null && change.getType() == DocumentChange.Type.REMOVED && last != null
                    && chat.getUser_datesent().compareTo(last) <= 0) continue;
            if (chat != null) changes.add(new ChatChange(chat, change.getType()));
        }
        if (!changes.isEmpty()) new ChatsUpdateTask(this, changes, 1).run();
    }

    @Override
    public void onLoadStatus(boolean loading, boolean error, String message) {
        if (loading || binding == null) return;
        binding.swipeRefresh.setRefreshing(false);
        if (error) showError(message == null || "network".equals(message) ? getString(R.string.chats_network_error) : message);
        // A refresh ends with its page; otherwise a loaded page starts the live updates.
        if (remoteMode) reloadRemote();
        else if (!error) attachListener();
        enqueue(new ChatsActionTask(this, 7));
    }

    public void onChatsReplaced() {
        if (binding != null) binding.swipeRefresh.setRefreshing(false);
        enqueue(new ChatsActionTask(this, 7));
    }

    // A chat that moved to the top stays in sight when the list was already at the top.
    public void onChatsChanged() {
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 0) enqueue(new ChatsActionTask(this, 4));
    }

    /**
     * Leaves remote mode, so paging continues after the refreshed page and later pulls work, and
     * resumes the live updates that step 8 stopped.
     */
    public void reloadRemote() {
        remoteMode = false;
        if (adapter != null) adapter.remote = false;
        if (binding != null) binding.swipeRefresh.setRefreshing(false);
        attachListener();
    }
}
