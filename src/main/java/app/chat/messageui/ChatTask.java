/*
 * Runs message-list work for a MessageAdapter on whichever thread it is posted to. Kind 0 appends
 * messages only while adapter.listening is true. Kind 1 writes each message into three
 * MessageCache maps (entries by id, sortedEntries by sort key, messages by id) and queues one
 * CacheTask per entry on the cache executor. Other kinds append the messages and then replace the
 * Firestore snapshot listener; ListenerTask posts this kind with the newest cached messages.
 */
package app.chat.messageui;

import android.text.TextUtils;

import cache.CacheTask;

import com.chat.saudidating.Message.MessageClass;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import listeners.SnapshotHandler;
import com.google.firebase.Timestamp;

/**
 * Message list work, selected by kind:
 *   0 adds the messages while the adapter is active
 *   1 stores the messages in the cache
 *   other adds the messages and attaches the live listener
 */
public final class ChatTask implements Runnable {
    public final int kind;
    public final MessageAdapter adapter;
    public final List messages;

    public ChatTask(MessageAdapter host,
             ArrayList d, int k) {
        kind = k; adapter = host; messages = d;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: try {
                      // The listening check drops batches that arrive after the adapter has
                      // stopped. The false argument is the direction flag that PageLoadTask also
                      // passes to addMessages.
                      if (adapter.listening.get()) adapter.addMessages((ArrayList) messages, false);
                  } catch (Exception e) {}
                  return;
            case 1: {
                  int size = messages.size();
                  for (int i = 0; i < size; i++) {
                      MessageClass msg = (MessageClass) messages.get(i);
                      String id = MessageAdapter.messageId(msg);
                      // A message without an id is skipped, because both the id maps and the sort
                      // key need one.
                      if (id == null) continue;
                      MessageCache cache = adapter.cache;
                      if (msg == null) continue;
                      cache.lastUpdate.set(System.currentTimeMillis());
                      CachedMessage entry = new CachedMessage();
                      Timestamp sent = msg.getChatDateSent();
                      // Firestore seconds and nanoseconds become milliseconds. For example,
                      // 1700000000 s and 250000000 ns give 1700000000250 ms. A missing send time
                      // falls back to the current time.
                      entry.timeMillis = sent != null ? sent.getSeconds() * 1000L + sent.getNanoseconds() / 1000000
                              : System.currentTimeMillis();
                      entry.id = id;
                      entry.sender = msg.getChatSender();
                      entry.receiver = msg.getChatReceiver();
                      entry.message = msg.getChatMessage();
                      entry.image = msg.getChatImage();
                      entry.seenChat = msg.getChatSeenChat();
                      // hasImage is 1 for a non-empty image URL and 0 otherwise. seen is true only
                      // for the exact string yes.
                      entry.hasImage = !TextUtils.isEmpty(entry.image) ? (byte) 1 : (byte) 0;
                      entry.seen = "yes".equals(entry.seenChat);
                      String key = MessageCache.sortKey(id, entry.timeMillis);
                      // put returns the entry it replaced for the same id. The code below uses it
                      // to find that entry's old sort key.
                      CachedMessage previous = (CachedMessage) cache.entries.put(id, entry);
                      ConcurrentSkipListMap sorted = cache.sortedEntries;
                      // A changed time means the old sort key is stale.
                      if (previous != null) {
                          long oldTime = previous.timeMillis;
                          if (oldTime != entry.timeMillis) {
                              sorted.remove(MessageCache.sortKey(id, oldTime));
                          }
                      }
                      sorted.put(key, entry);
                      long time = entry.timeMillis;
                      Timestamp stamp;
                      if (time > 0L) {
                          // The milliseconds become a Timestamp again. For example, 1700000000250
                          // ms gives 1700000000 s and 250 * 1000000 = 250000000 ns. A time of 0 or
                          // less stores a null timestamp.
                          stamp = new Timestamp(time / 1000L, (int) (time % 1000L * 1000000L));
                      } else {
                          stamp = null;
                      }
                      cache.messages.put(id, new MessageClass(stamp, entry.sender, entry.receiver, entry.message,
                              entry.image, entry.seenChat));
                      // Each entry also gets a CacheTask of kind 17 on the cache executor.
                      cache.executor.execute(new CacheTask(cache, id, entry, 17));
                  }
                  return;
            }
            default: {
                  // An empty list skips addMessages but still goes on to the listener step.
                  if (!messages.isEmpty()) adapter.addMessages((ArrayList) messages, false);
                  // A stopped adapter gets no listener: stopListening has already run and would not
                  // remove it.
                  if (!adapter.listening.get()) return;
                  ListenerRegistration registration = adapter.listenerRegistration;
                  if (registration != null) {
                      // The earlier registration is removed first, so the field never holds more
                      // than one listener.
                      registration.remove();
                      adapter.listenerRegistration = null;
                  }
                  // limitToLast(25) keeps the listener on the last 25 documents in the query's
                  // order. SnapshotHandler kind 3 receives the snapshots.
                  adapter.listenerRegistration = adapter.query.limitToLast(25L).addSnapshotListener(new SnapshotHandler(adapter, 3));
                  return;
            }
        }
    }
}
