package app.chats.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.x_2;

import com.chat.saudidating.Chats.ChatsClass;
import com.chat.saudidating.R;

import itembinding.ChatItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import listeners.LoadStatusListener;

import loaders.ChatsPageLoader;

import model.FirestoreTimestamp;

import recycler.BaseListAdapter;
import recycler.BaseViewHolder;

import rx.CallableObservable;
import rx.ObserveOnObserver;

import rxbase.AsyncSource;
import rxbase.TaskScheduler;

import rxdispose.DisposableSet;

import rxmain.MainThreadScheduler;

import rxobserver.CallbackObserver;

import scheduling.IoScheduler;

/**
 * Keeps chats newest first, with indexByReceiver holding one entry per receiver id. Every method
 * here changes both together.
 */
public final class ChatsAdapter extends BaseListAdapter {
    public final ChatsRepository repository;
    public final MessageCache pager;
    public final ArrayList chats = new ArrayList<>();
    public final HashMap indexByReceiver = new HashMap<>();
    public volatile boolean remote;
    public LoadStatusListener statusListener;

    public volatile boolean loading = false;
    public boolean hasMore = true;
    public boolean firstPage = true;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final DisposableSet disposables = new DisposableSet(0);

    public ChatsAdapter(ChatsRepository repository, MessageCache pager, boolean remote) {
        this.repository = repository;
        this.pager = pager;
        this.remote = remote;
        // Stable ids come from the receiver id, so a chat without a receiver must never be added.
        // insertSorted and replaceAll both filter those out.
        enableStableIds();
    }

    @Override
    public final int getItemCount() { return chats.size(); }

    @Override
    public final long getItemId(int position) {
        String receiverId = ((ChatsClass) chats.get(position)).getUser_receiver();
        // This is a String hash, so two different receivers can share an id.
        return receiverId != null ? receiverId.hashCode() : -1L;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ChatViewHolder(ChatItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) { bindItem((ChatViewHolder) holder, position); }

    @Override
    public final void onBindViewHolderWithPayloads(BaseViewHolder holder, int position, List payloads) {
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // An empty payload list means a full rebind. Otherwise only the last message, the badge
        // and the time change, and the avatar and name are kept.
        if (payloads.isEmpty()) { bindItem(viewHolder, position); return; }
        ChatsClass chat = (ChatsClass) chats.get(position);
        ChatRow row = repository.toChatRow(chat);
        if (row == null) return;
        viewHolder.binding.lastMessage.setText(row.lastMessage);
        if (row.unreadCount > 0) {
            viewHolder.binding.unreadBadge.setText(String.valueOf(row.unreadCount));
            viewHolder.binding.unreadBadge.setVisibility(View.VISIBLE);
        } else viewHolder.binding.unreadBadge.setVisibility(View.GONE);
        // Seconds become milliseconds, e.g. 1,700,000,000 s gives 1,700,000,000,000 ms.
        if (chat.getUser_datesent() != null) viewHolder.binding.sentTime.setReferenceTime(chat.getUser_datesent().seconds * 1000L);
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // Resets the row so a reused holder shows no old avatar or text.
        viewHolder.boundChat = null;
        ChatItemBinding binding = viewHolder.binding;
        binding.avatar.setImageDrawable(null);
        binding.name.setText(null);
        binding.lastMessage.setText(null);
        binding.unreadBadge.setVisibility(View.GONE);
    }

    public final void insertSorted(ChatsClass chat) {
        String receiverId = chat.getUser_receiver();
        // Null receivers and receivers already listed are skipped. To move an existing chat, it
        // must be removed from both collections first.
        if (receiverId == null || indexByReceiver.containsKey(receiverId)) return;
        final int count = chats.size();
        int lo = 0, hi = count;
        // Binary search for the insertion point; newer chats come first
        while (lo < hi) {
            // The unsigned shift keeps the midpoint from overflowing.
            final int mid = (lo + hi) >>> 1;
            FirestoreTimestamp midTs = ((ChatsClass) chats.get(mid)).getUser_datesent();
            FirestoreTimestamp chatTs = chat.getUser_datesent();
            int cmp = 0;
            // Chats with no timestamp sort after all dated ones. cmp > 0 means the new chat is
            // newer than the one at mid.
            if (midTs == null) { if (chatTs != null) cmp = 1; }
            else if (chatTs == null) cmp = -1;
            else { cmp = Long.compare(chatTs.seconds, midTs.seconds); if (cmp == 0) cmp = Integer.compare(chatTs.nanos, midTs.nanos); }
            // On equal times the search moves right, so the new chat goes after its peers. With
            // times [30, 20, 10], a new 20 lands at index 2.
            if (cmp > 0) hi = mid; else lo = mid + 1;
        }
        indexByReceiver.put(receiverId, chat);
        chats.add(lo, chat);
        observable.notifyItemRangeInserted(lo, 1);
    }

    /**
     * The input is taken as already sorted and is not re-sorted here.
     */
    public final void replaceAll(ArrayList sorted) {
        final int oldSize = chats.size();
        chats.clear();
        indexByReceiver.clear();
        // Removal is announced before the new rows are added, so the view sees the list shrink to
        // zero and then grow.
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        ArrayList valid = new ArrayList<>(sorted.size());
        final int sortedCount = sorted.size();
        for (int i = 0; i < sortedCount; i++) {
            final ChatsClass chatsClass = (ChatsClass) sorted.get(i);
            if (chatsClass.getUser_receiver() != null) valid.add(chatsClass);
        }
        chats.addAll(valid);
        final int validCount = valid.size();
        for (int i = 0; i < validCount; i++) {
            final ChatsClass chatsClass = (ChatsClass) valid.get(i);
            indexByReceiver.put(chatsClass.getUser_receiver(), chatsClass);
        }
        if (!chats.isEmpty()) notifyItemRangeInserted(0, chats.size());
    }

    public final void loadNextPage() {
        // Allows one load at a time, and none after the last page.
        if (loading || !hasMore) return;
        loading = true;
        LoadStatusListener statusUiListener = statusListener;
        if (statusUiListener != null) statusUiListener.onLoadStatus(true, false, null);
        AsyncSource source;
        // The first call uses fetchChats(false). Later pages use fetchChats(true) in remote mode,
        // or ChatsPageLoader on the IO scheduler otherwise.
        if (firstPage) { firstPage = false; source = repository.fetchChats(false); }
        else if (remote) { source = repository.fetchChats(true); }
        else { source = new CallableObservable(new ChatsPageLoader(repository, 1), 1).subscribeOn(IoScheduler.INSTANCE); }
        TaskScheduler mainScheduler = MainThreadScheduler.get();
        ChatsPageConsumer onPage = new ChatsPageConsumer(this, 0);
        ChatsPageConsumer onError = new ChatsPageConsumer(this, 1);
        CallbackObserver observer = new CallbackObserver(1, onPage, onError);
        Objects.requireNonNull(observer, "observer is null");
        // Results are delivered on the main thread
        try {
            source.subscribeActual(new ObserveOnObserver(observer, mainScheduler));
        } catch (NullPointerException e) {
            // NullPointerException passes through unchanged, and any other failure is wrapped.
            throw e;
        } catch (Throwable e) {
            throw x_2.f(e, "subscribeActual failed", e);
        }
        // The observer is kept in disposables so it can be disposed together with the set.
        disposables.add(observer);
    }

    public final void bindItem(ChatViewHolder holder, int position) {
        // The placeholder is set before any early return, so a skipped row never keeps an old
        // avatar.
        holder.binding.avatar.setImageResource(R.drawable.delete);
        try {
            ChatsClass chat = (ChatsClass) chats.get(position);
            ChatRow row = repository.toChatRow(chat);
            if (row == null) return;
            holder.itemView.setTag(row.userId);
            // Binds only if the holder still sits at this position.
            if (holder.adapterPosition() == position) {
                holder.bind(chat, row);
                String image = row.image;
                // Avatars are loaded only for names longer than 5 characters other than "thumb".
                if (image != null && !image.equals("thumb") && image.length() > 5)
                    ((ChatsFragment) pager).loadAvatar(image, holder.binding.avatar);
            }
            // Near the end of the list: request the next page
            if (position >= chats.size() - 3 && hasMore && !loading && !repository.loading.get()) {
                ChatsFragment host = (ChatsFragment) pager;
                // Paging starts within the last 3 rows, e.g. positions 17 to 19 of 20. It is
                // queued on the fragment rather than run during binding.
                host.enqueue(new ChatsActionTask(host, 3));
            }
        } catch (Exception e) {
            // On failure the row is blanked the same way as a recycled one.
            holder.boundChat = null;
            ChatItemBinding binding = holder.binding;
            binding.avatar.setImageDrawable(null);
            binding.name.setText(null);
            binding.lastMessage.setText(null);
            binding.unreadBadge.setVisibility(View.GONE);
        }
    }
}
