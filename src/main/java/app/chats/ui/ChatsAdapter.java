/*
 * Backs the chat RecyclerView with a list of ChatsClass kept newest first, plus a map from
 * receiver id to chat used to reject duplicates. loadNextPage picks a page source and hands
 * results to ChatsPageConsumer, which calls replaceAll or insertSorted and updates loading and
 * hasMore. bindItem renders rows through repository.toChatRow and enqueues a type 3
 * ChatsActionTask when a row near the end is bound, so scrolling drives paging. chats and
 * indexByReceiver must be changed together, each time with a matching notify call, for adapter
 * positions to stay right.
 */
package app.chats.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Chats.ChatsClass;
import com.chat.saudidating.R;

import itembinding.ChatItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import listeners.LoadStatusListener;

import loaders.ChatsPageLoader;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ChatsAdapter extends RecyclerView.Adapter<ChatViewHolder> {
    public final ChatsRepository repository;
    public final ChatsFragment fragment;
    /**
     * Ordered newest first by user_datesent. Entries added through insertSorted or replaceAll
     * always have a non-null receiver.
     */
    public final ArrayList chats = new ArrayList<>();
    /**
     * Receiver id to chat. insertSorted uses it to skip a receiver already shown.
     */
    public final HashMap indexByReceiver = new HashMap<>();
    public volatile boolean remote;
    public LoadStatusListener statusListener;

    /**
     * Set by loadNextPage and cleared by ChatsPageConsumer on both success and error. A false
     * hasMore stops loadNextPage until something sets it back.
     */
    public volatile boolean loading = false;
    public boolean hasMore = true;
    /**
     * Makes the next loadNextPage call fetchChats(false); it is cleared as soon as that call
     * starts.
     */
    public boolean firstPage = true;
    /**
     * Guards the one-time initial load in ChatsActionTask type 1.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final CompositeDisposable disposables = new CompositeDisposable();

    public ChatsAdapter(ChatsRepository repository, ChatsFragment fragment, boolean remote) {
        this.repository = repository;
        this.fragment = fragment;
        this.remote = remote;
        // Stable ids come from the receiver id hash in getItemId.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() { return chats.size(); }

    @Override
    public final long getItemId(int position) {
        // The id is the receiver's String hash, or -1 when the receiver is null.
        String receiverId = ((ChatsClass) chats.get(position)).getUser_receiver();
        return receiverId != null ? receiverId.hashCode() : -1L;
    }

    @Override
    public final ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(ChatItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public final void onBindViewHolder(ChatViewHolder holder, int position) { bindItem((ChatViewHolder) holder, position); }

    @Override
    public final void onBindViewHolder(ChatViewHolder holder, int position, List payloads) {
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // A bind with payloads only refreshes last message, unread badge and time, leaving the
        // avatar and name as they were. An empty payload list falls back to a full bind.
        if (payloads.isEmpty()) { bindItem(viewHolder, position); return; }
        ChatsClass chat = (ChatsClass) chats.get(position);
        ChatRow row = repository.toChatRow(chat);
        if (row == null) return;
        viewHolder.binding.lastMessage.setText(row.lastMessage);
        // A count of 0 or less hides the badge. A count of 3 shows "3".
        if (row.unreadCount > 0) {
            viewHolder.binding.unreadBadge.setText(String.valueOf(row.unreadCount));
            viewHolder.binding.unreadBadge.setVisibility(View.VISIBLE);
        } else viewHolder.binding.unreadBadge.setVisibility(View.GONE);
        // Timestamp seconds become milliseconds, e.g. 1,000 seconds gives 1,000,000.
        if (chat.getUser_datesent() != null) viewHolder.binding.sentTime.setReferenceTime(chat.getUser_datesent().getSeconds() * 1000L);
    }

    @Override
    public final void onViewRecycled(ChatViewHolder holder) {
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // Clears the row so a recycled holder shows no stale avatar, name or badge.
        viewHolder.boundChat = null;
        ChatItemBinding binding = viewHolder.binding;
        binding.avatar.setImageDrawable(null);
        binding.name.setText(null);
        binding.lastMessage.setText(null);
        binding.unreadBadge.setVisibility(View.GONE);
    }

    public final void insertSorted(ChatsClass chat) {
        String receiverId = chat.getUser_receiver();
        // A chat with no receiver, or one already in the map, is ignored. A changed chat must
        // therefore be removed from both chats and indexByReceiver before it is reinserted.
        if (receiverId == null || indexByReceiver.containsKey(receiverId)) return;
        final int count = chats.size();
        int lo = 0, hi = count;
        // Binary search for the insertion point; newer chats come first
        while (lo < hi) {
            final int mid = (lo + hi) >>> 1;
            Timestamp midTs = ((ChatsClass) chats.get(mid)).getUser_datesent();
            Timestamp chatTs = chat.getUser_datesent();
            int cmp = 0;
            // A null timestamp counts as oldest, so a dated chat goes before an undated one. Equal
            // seconds fall back to comparing nanoseconds.
            if (midTs == null) { if (chatTs != null) cmp = 1; }
            else if (chatTs == null) cmp = -1;
            else { cmp = Long.compare(chatTs.getSeconds(), midTs.getSeconds()); if (cmp == 0) cmp = Integer.compare(chatTs.getNanoseconds(), midTs.getNanoseconds()); }
            // Ties move right, so a chat equal in time to existing ones lands after them. Example:
            // times [50, 30, 30, 10] and a new 30. mid 2 ties, so lo = 3. mid 3 is older, so hi =
            // 3. The chat is inserted at 3.
            if (cmp > 0) hi = mid; else lo = mid + 1;
        }
        indexByReceiver.put(receiverId, chat);
        chats.add(lo, chat);
        notifyItemInserted(lo);
    }

    public final void replaceAll(ArrayList sorted) {
        final int oldSize = chats.size();
        chats.clear();
        indexByReceiver.clear();
        // The removal is reported for the old size before any rows are added back, so the two
        // notifications describe consecutive states.
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        ArrayList valid = new ArrayList<>(sorted.size());
        final int sortedCount = sorted.size();
        for (int i = 0; i < sortedCount; i++) {
            final ChatsClass chatsClass = (ChatsClass) sorted.get(i);
            // Rows with no receiver are dropped and the input order is kept, so callers pass an
            // already sorted list. With a repeated receiver, the map keeps the later chat.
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
        // Returns at once while a load is in flight or after the last page. The status listener
        // hears "loading" only when a load really starts.
        if (loading || !hasMore) return;
        loading = true;
        LoadStatusListener statusUiListener = statusListener;
        if (statusUiListener != null) statusUiListener.onLoadStatus(true, false, null);
        Observable<ChatsPage> source;
        // The first call after firstPage is set uses fetchChats(false). Later calls use
        // fetchChats(true) in remote mode, otherwise a type 1 ChatsPageLoader run on the io
        // scheduler.
        if (firstPage) { firstPage = false; source = repository.fetchChats(false); }
        else if (remote) { source = repository.fetchChats(true); }
        else { source = Observable.fromCallable(new ChatsPageLoader(repository, 1)).subscribeOn(Schedulers.io()); }
        // Consumer type 0 handles a page and type 1 an error.
        ChatsPageConsumer onPage = new ChatsPageConsumer(this, 0);
        ChatsPageConsumer onError = new ChatsPageConsumer(this, 1);
        // Results are delivered on the main thread. The subscription is kept in disposables so it
        // can be disposed together with the set.
        disposables.add(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onPage, onError));
    }

    public final void bindItem(ChatViewHolder holder, int position) {
        // A placeholder drawable is set first, so a reused row does not keep the previous avatar.
        holder.binding.avatar.setImageResource(R.drawable.delete);
        try {
            ChatsClass chat = (ChatsClass) chats.get(position);
            ChatRow row = repository.toChatRow(chat);
            if (row == null) return;
            holder.itemView.setTag(row.userId);
            // The holder is filled only while it still sits at the requested position. Avatars are
            // loaded only for image strings longer than five characters that are not "thumb".
            if (holder.getBindingAdapterPosition() == position) {
                holder.bind(chat, row);
                String image = row.image;
                if (image != null && !image.equals("thumb") && image.length() > 5)
                    fragment.loadAvatar(image, holder.binding.avatar);
            }
            // Near the end of the list: request the next page
            if (position >= chats.size() - 3 && hasMore && !loading && !repository.loading.get()) {
                // Example: with 20 chats, binding position 17, 18 or 19 requests the next page.
                fragment.enqueue(new ChatsActionTask(fragment, 3));
            }
        } catch (Exception e) {
            // Any failure while binding leaves the row blank, as onViewRecycled does.
            holder.boundChat = null;
            ChatItemBinding binding = holder.binding;
            binding.avatar.setImageDrawable(null);
            binding.name.setText(null);
            binding.lastMessage.setText(null);
            binding.unreadBadge.setVisibility(View.GONE);
        }
    }
}
