/*
 * Runs one of three cache jobs on a ChatsCacheManager, chosen by type. Type 1 rebuilds the
 * in-memory summary cache from the manager's preferences entries and releases initLatch when done.
 * Type 0 hands a type 2 job to AppExecutors, and type 2, the default, calls cleanUp.
 */
package app.chats.ui;

import executor.AppExecutors;

import android.util.Base64;

import com.chat.saudidating.Chats.ChatsCacheManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class ChatsCacheLoader implements Runnable {
    public final int type;
    public final ChatsCacheManager manager;

    public ChatsCacheLoader(ChatsCacheManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void run() {
        ChatsCacheManager cacheManager = manager;
        switch (this.type) {
            case 0: {
                // The cleanup job goes to the shared executor with argument 2 instead of running
                // on this thread.
                AppExecutors.instance.execute(new ChatsCacheLoader(cacheManager, 2), 2);
                return;
            }
            case 1: {
                final CountDownLatch latch = cacheManager.initLatch;
                try {
                    for (Map.Entry entry : cacheManager.preferences.getAll().entrySet()) {
                        final String key = (String) entry.getKey();
                        // Only string values count, under keys that start with 'u' and are longer
                        // than five characters. The user id is the key after its first five
                        // characters.
                        if (key.length() > 5 && key.charAt(0) == 'u' && (entry.getValue() instanceof String)) {
                            final String userId = key.substring(5);
                            try {
                                // Values are Base64 text decoded with flag 0, Base64.DEFAULT. An
                                // entry that fails to decode or parse is skipped, and the loop
                                // goes on.
                                byte[] data = Base64.decode((String) entry.getValue(), 0);
                                CachedChatSummary summary = CachedChatSummary.fromBytes(data);
                                // Only summaries with a user name are kept. Each one is put in
                                // summaryCache and handed to storeBytes and persistBytes.
                                if (CachedChatSummary.hasUserName(summary)) {
                                    cacheManager.summaryCache.put(userId, summary);
                                    cacheManager.storeBytes(userId, data);
                                    cacheManager.persistBytes(userId, data);
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The latch is released in finally, so anything waiting on initLatch resumes
                    // even if reading fails.
                    latch.countDown();
                }
                return;
            }
            default: {
                cacheManager.cleanUp();
                return;
            }
        }
    }

}
