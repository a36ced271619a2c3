package cache;

import app.chat.messageui.CachedMessage;
import app.chat.messageui.MessageCache;

/**
 * After each stored message: marks it for the cache's next upkeep pass (ActionRunnable
 * kind 9, MessageCache.refresh).
 */
public final class CacheTask implements Runnable {
    public final MessageCache cache;
    public final String id;
    public final CachedMessage entry;

    public CacheTask(MessageCache cache, String id, CachedMessage entry, int kind) {
        this.cache = cache;
        this.id = id;
        this.entry = entry;
    }

    @Override public void run() {
        // A message replaced meanwhile is marked by its own task.
        if (cache.entries.get(id) == entry) cache.positions.put(id, 0);
    }
}
