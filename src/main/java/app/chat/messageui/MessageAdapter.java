package app.chat.messageui;

import android.content.ComponentCallbacks2;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cards.DataTask;

import binding.ActivityMessageBinding;

import com.bumptech.glide.Glide;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rows of one conversation, oldest first, merged by message id from the cache, the live
 * listener and the older pages. Binding the top row asks for the next older page.
 */
public final class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    public final Query query;
    public final MessageActivity activity;
    public final MessageCache cache;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean listening = new AtomicBoolean(false);
    // Lets one older-page load run at a time; the page's last step clears it.
    public final AtomicBoolean pageGate = new AtomicBoolean(false);
    public final ArrayList<MessageClass> items = new ArrayList<>();
    public final HashMap<String, MessageClass> knownMessages = new HashMap<>();
    public final ImageLoader imageLoader;
    // Kept for MessageActivity's fallback branch, which never runs: imageLoader is never null.
    public MessageCallbacks pendingCallbacks;
    public ListenerRegistration listenerRegistration;
    // Snapshot of the top row, the exact cursor for the next older page; null when the top row came
    // from the cache.
    public DocumentSnapshot cursor;
    public boolean endReached;

    public MessageAdapter(Query query, MessageActivity activity, String cacheKey) {
        this.query = query;
        this.activity = activity;
        this.cache = MessageCache.get(cacheKey);
        this.imageLoader = new ImageLoader(Glide.with(activity));
    }

    public static String messageId(MessageClass m) {
        return m != null ? m.id : null;
    }

    public static long millis(MessageClass m) {
        Timestamp t = m.getChatDateSent();
        // A message without a date is newest, as one just sent.
        return t != null ? t.getSeconds() * 1000L + t.getNanoseconds() / 1000000 : Long.MAX_VALUE;
    }

    public static int compare(MessageClass a, MessageClass b) {
        int c = Long.compare(millis(a), millis(b));
        return c != 0 ? c : String.valueOf(a.id).compareTo(String.valueOf(b.id));
    }

    public void startListening() {
        listening.set(true);
        cache.executor.execute(new ListenerTask(this, 0));
    }

    public void stopListening() {
        listening.set(false);
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }
    }

    public void addMessages(ArrayList<MessageClass> list, boolean older) {
        boolean added = false;
        for (MessageClass m : list) {
            String id = messageId(m);
            if (id == null) continue;
            MessageClass old = knownMessages.put(id, m);
            if (old != null) {
                int at = items.indexOf(old);
                // A changed row (e.g. now seen) keeps its place unless its time moved.
                if (compare(old, m) == 0) { items.set(at, m); notifyItemChanged(at); continue; }
                items.remove(at);
                notifyItemRemoved(at);
            }
            int at = 0;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (compare(items.get(i), m) <= 0) { at = i + 1; break; }
            }
            items.add(at, m);
            notifyItemInserted(at);
            added |= old == null;
        }
        if (added && !older) onMessageSent();
    }

    /** The cursor is kept only while it is the top row. */
    public void offerCursor(List<DocumentSnapshot> docs) {
        if (!docs.isEmpty() && !items.isEmpty() && docs.get(0).getId().equals(items.get(0).id)) cursor = docs.get(0);
    }

    public void onMessageSent() {
        if (!items.isEmpty() && activity.binding != null) activity.binding.recyclerView.scrollToPosition(items.size() - 1);
    }

    public void trimCache(int level) {
        imageLoader.aspectRatios.clear();
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) cache.messages.clear();
    }

    @Override public int getItemCount() { return items.size(); }

    @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(ActivityMessageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageClass m = items.get(position);
        long ms = millis(m);
        holder.bind(m, activity.currentUid, imageLoader, ms == Long.MAX_VALUE ? ""
                : DateUtils.formatDateTime(activity, ms, DateUtils.FORMAT_SHOW_TIME));
        if (position == 0 && !endReached && listening.get() && pageGate.compareAndSet(false, true)) {
            DocumentSnapshot c = cursor != null && cursor.getId().equals(m.id) ? cursor : null;
            cache.executor.execute(new DataTask(this, c, new ArrayList<>(items), true, pageGate, 1));
        }
    }
}
