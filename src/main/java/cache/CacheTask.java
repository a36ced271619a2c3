package cache;

import app.chat.messageui.CachedMessage;
import app.chat.messageui.MessageCache;

/**
 * Upkeep of a MessageCache on its executor: the oldest messages are dropped once more than MAX are
 * kept. Kind 9 runs before a cached page is read, kind 17 after each stored message.
 */
public final class CacheTask implements Runnable {
    public static final int MAX = 500;

    public final MessageCache cache;
    public final String id;
    public final CachedMessage entry;
    public final int kind;

    public CacheTask(MessageCache cache, String id, CachedMessage entry, int kind) {
        this.cache = cache;
        this.id = id;
        this.entry = entry;
        this.kind = kind;
    }

    @Override public void run() {
        MessageCache c = cache;
        while (c.sortedEntries.size() > MAX) {
            CachedMessage old = c.sortedEntries.pollFirstEntry().getValue();
            c.entries.remove(old.id, old);
            c.messages.remove(old.id);
        }
    }
}
