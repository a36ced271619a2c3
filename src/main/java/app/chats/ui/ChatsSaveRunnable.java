package app.chats.ui;

import com.chat.saudidating.Chats.ChatsCacheManager;
import com.chat.saudidating.Chats.ChatsClass;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.Map;

/**
 * The cache's disk writes. Kind 0 runs on the handler once saves have paused and hands over to
 * kind 1, which writes the chat list; kind 2 writes the queued summaries.
 */
public final class ChatsSaveRunnable implements Runnable {
    public final ChatsCacheManager manager;
    public final int kind;

    public ChatsSaveRunnable(ChatsCacheManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                if (manager.pendingSave == this) manager.pendingSave = null;
                AppExecutors.instance.execute(new ChatsSaveRunnable(manager, 1), 2);
                return;
            }
            case 1: {
                ArrayList<ChatsClass> list = manager.memoryCache.get();
                if (list == null) return;
                try {
                    byte[] data = manager.encode(list);
                    synchronized (manager.diskCache) { manager.diskCache.write("chats", data); }
                } catch (Exception ignored) {}
                return;
            }
            default: {
                // The re-check catches a summary queued after the last poll but before the flag
                // was cleared.
                do {
                    for (Map.Entry<String, byte[]> e; (e = manager.writeQueue.poll()) != null; )
                        manager.diskCache.write("u_" + e.getKey(), e.getValue());
                    manager.draining.set(false);
                } while (!manager.writeQueue.isEmpty() && manager.draining.compareAndSet(false, true));
            }
        }
    }
}
