package app.chat.messageui;

import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.Timestamp;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import chat.ItemPositions;

/**
 * The messages of one conversation seen so far in this process, so a reopened chat shows them at
 * once. sortedEntries orders them by time, then id. positions holds the ids stored since the last
 * upkeep pass (CacheTask), which ListenerTask 0 queues (ActionRunnable kind 9) as a chat opens.
 */
public final class MessageCache extends ItemPositions {
    public static final int MAX = 500;

    public static final ConcurrentHashMap<String, MessageCache> all = new ConcurrentHashMap<>();
    // One thread for every conversation keeps each cache's writes and reads in order.
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ConcurrentHashMap<String, CachedMessage> entries = new ConcurrentHashMap<>();
    public final ConcurrentSkipListMap<String, CachedMessage> sortedEntries = new ConcurrentSkipListMap<>();
    public final ConcurrentHashMap<String, MessageClass> messages = new ConcurrentHashMap<>();
    public final AtomicLong lastUpdate = new AtomicLong();

    public static MessageCache get(String key) {
        return all.computeIfAbsent(key, k -> new MessageCache());
    }

    // Zero-padded so string order is time order; "" and "\uffff" bound every id at one time.
    public static String sortKey(String id, long ms) {
        return String.format(Locale.ROOT, "%019d|%s", ms, id);
    }

    public MessageClass toMessage(CachedMessage e) {
        MessageClass m = new MessageClass(e.timeMillis > 0L
                ? new Timestamp(e.timeMillis / 1000L, (int) (e.timeMillis % 1000L * 1000000L)) : null,
                e.sender, e.receiver, e.message, e.image, e.seenChat);
        m.id = e.id;
        return m;
    }

    // Past MAX kept, the oldest messages go.
    @Override public void refresh(Integer index, String id) {
        positions.remove(id);
        while (sortedEntries.size() > MAX) {
            CachedMessage old = sortedEntries.pollFirstEntry().getValue();
            entries.remove(old.id, old);
            messages.remove(old.id);
            positions.remove(old.id);
        }
    }
}
