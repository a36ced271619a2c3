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
        ChatsCacheManager m = manager;
        switch (kind) {
            case 0: {
                if (m.pendingSave == this) m.pendingSave = null;
                AppExecutors.instance.execute(new ChatsSaveRunnable(m, 1), 2);
                return;
            }
            case 1: {
                ArrayList<ChatsClass> list = m.memoryCache.get();
                if (list == null) return;
                try {
                    byte[] data = m.encode(list);
                    synchronized (m.diskCache) { m.diskCache.write("chats", data); }
                } catch (Exception ignored) {}
                return;
            }
            default: {
                // The re-check catches a summary queued after the last poll but before the flag
                // was cleared.
                do {
                    for (Map.Entry<String, byte[]> e; (e = m.writeQueue.poll()) != null; )
                        m.diskCache.write("u_" + e.getKey(), e.getValue());
                    m.draining.set(false);
                } while (!m.writeQueue.isEmpty() && m.draining.compareAndSet(false, true));
            }
        }
    }
}
