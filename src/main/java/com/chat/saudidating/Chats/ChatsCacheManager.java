/*
 * Caches one user's chat list and per-peer summaries across memory, a byte map, a disk cache and
 * private preferences. The constructor starts a loader on the executor and schedules a second one
 * ten seconds later. cleanUp blocks on initLatch, so it proceeds only after the latch is counted
 * down. saveChats updates memory at once and delays the disk write by half a second, while
 * persistBytes queues peer bytes and starts a drain task when none is flagged. encode and decode
 * share one binary layout: a count, then for each chat four UTF strings, the unread count and an
 * optional timestamp.
 */
package com.chat.saudidating.Chats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.core.util.Pools;

import app.chats.ui.CachedChatSummary;
import app.chats.ui.ChatsCacheLoader;
import app.chats.ui.ChatsDiskCache;
import app.chats.ui.ChatsPage;
import app.chats.ui.ChatsSaveRunnable;

import cache.LockStripes;

import cache2.CacheLimits;

import com.google.firebase.Timestamp;

import executor.AppExecutors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

/**
 * The chats screen's cache for one user: the sorted chat list (memory, then disk) and one summary
 * per peer (memory, bytes, disk, and preferences, which ChatsCacheLoader reads at start).
 */
public final class ChatsCacheManager {
    public final CountDownLatch initLatch = new CountDownLatch(1);
    public final SharedPreferences preferences;
    public final AtomicReference<ArrayList<ChatsClass>> memoryCache = new AtomicReference<>();
    public final Map<String, CachedChatSummary> summaryCache = new ConcurrentHashMap<>();
    public final Map<String, byte[]> byteStore = new ConcurrentHashMap<>();
    /**
     * Striped read-write locks: getSummary picks one from the peer id's hash masked with
     * lockStripes.mask, so peers whose masked hashes differ never wait on each other.
     */
    public final LockStripes lockStripes = new LockStripes(8);
    public final AtomicBoolean closed;
    public final AtomicBoolean trimming = new AtomicBoolean(false);
    /**
     * Set while a drain of writeQueue is scheduled or running; persistBytes starts a new drain
     * only when it flips this from false to true.
     */
    public final AtomicBoolean draining = new AtomicBoolean(false);
    /**
     * The delayed list write from saveChats; each new save cancels the previous one before posting
     * its own.
     */
    public volatile ChatsSaveRunnable pendingSave;
    // Summaries older than a week are dropped, so renamed peers show their new name in time.
    public final CacheLimits limits = new CacheLimits(4, 4, DateUtils.WEEK_IN_MILLIS);
    public final Pools.SynchronizedPool<ByteArrayOutputStream> streamPool = new Pools.SynchronizedPool<>(limits.streamPoolSize);
    public final Pools.SynchronizedPool<ArrayList<ChatsClass>> listPool = new Pools.SynchronizedPool<>(limits.listPoolSize);
    public final Pools.SynchronizedPool<HashMap> mapPool = new Pools.SynchronizedPool<>(1);
    public final ChatsDiskCache diskCache;
    /**
     * Peer summaries waiting for their disk write, in arrival order; the same peer can appear more
     * than once.
     */
    public final ConcurrentLinkedQueue<Map.Entry<String, byte[]>> writeQueue = new ConcurrentLinkedQueue<>();

    public ChatsCacheManager(String userId, Context ctx, AtomicBoolean destroyed) {
        // The screen's destroyed flag: once the screen is gone nothing more is cached.
        closed = destroyed;
        // Both the preferences name and the disk directory carry the user id, so each account
        // keeps a separate cache.
        preferences = ctx.getSharedPreferences("chats_cache_" + userId, Context.MODE_PRIVATE);
        diskCache = new ChatsDiskCache(new File(ctx.getCacheDir(), "chats_" + userId));
        // ChatsCacheLoader kind 1 goes to the executor right away, well before the kind 0
        // housekeeping posted below.
        AppExecutors.instance.execute(new ChatsCacheLoader(this, 1), 2);
        // Housekeeping waits until the first page has had its turn.
        AppExecutors.handlerQueue.handler.postDelayed(new ChatsCacheLoader(this, 0), 10000L);
    }

    public void storeBytes(String userId, byte[] b) { byteStore.put(userId, b); }

    public void persistBytes(String userId, byte[] b) {
        // The entry is queued before the flag is tested, so a drain that is already running can
        // still pick it up.
        writeQueue.add(new AbstractMap.SimpleImmutableEntry<>(userId, b));
        if (draining.compareAndSet(false, true)) AppExecutors.instance.execute(new ChatsSaveRunnable(this, 2), 2);
    }

    public void putString(String key, String value) { preferences.edit().putString(key, value).apply(); }

    public CachedChatSummary getSummary(String userId) {
        // The stripe is chosen by hash, so two calls for the same peer always take the same lock.
        Lock lock = lockStripes.locks[userId.hashCode() & lockStripes.mask].readLock();
        lock.lock();
        try {
            CachedChatSummary s = summaryCache.get(userId);
            if (s != null) return s;
            byte[] b = byteStore.get(userId);
            // Memory missed: the byte store is tried, then the disk file u_<id>. Whatever
            // fromBytes returns is the result, and it is kept in summaryCache only when not null,
            // so the next call stops at the memory lookup.
            s = CachedChatSummary.fromBytes(b != null ? b : diskCache.read("u_" + userId));
            if (s != null) summaryCache.put(userId, s);
            return s;
        } finally {
            lock.unlock();
        }
    }

    public ArrayList<ChatsClass> acquireList() {
        ArrayList<ChatsClass> list = listPool.acquire();
        return list != null ? list : new ArrayList<>();
    }

    public void releaseList(ArrayList<ChatsClass> list) {
        // Cleared before pooling so the next borrower starts empty; the caller must not keep using
        // the list afterwards.
        list.clear();
        // While memory is short, lists go to the collector instead of the pool.
        if (!trimming.get()) listPool.release(list);
    }

    /**
     * Keeps a copy, since callers reuse their list, and writes it to disk once saves pause.
     */
    public void saveChats(List<ChatsClass> chats) {
        memoryCache.set(new ArrayList<>(chats));
        Handler handler = AppExecutors.handlerQueue.handler;
        ChatsSaveRunnable old = pendingSave;
        // Removing the earlier runnable collapses rapid saves: saves 100 ms apart keep pushing the
        // write back until 500 ms pass with no new save.
        if (old != null) handler.removeCallbacks(old);
        handler.postDelayed(pendingSave = new ChatsSaveRunnable(this, 0), 500L);
    }

    public ChatsPage getCachedPage() {
        ArrayList<ChatsClass> list = memoryCache.get();
        if (list == null) {
            list = decode(diskCache.read("chats"));
            // If another thread filled the memory cache first, its list is used instead, so every
            // caller ends up with the same instance.
            if (!memoryCache.compareAndSet(null, list)) list = memoryCache.get();
        }
        return new ChatsPage(list != null ? list : new ArrayList<>(), false);
    }

    public void clearMemory() {
        summaryCache.clear();
        byteStore.clear();
    }

    /**
     * Drops summaries past limits.summaryMaxAgeMs from every store. They are rebuilt from the chat
     * documents on the next bind.
     */
    public void cleanUp() {
        try {
            // An interrupt while waiting abandons the whole cleanup with nothing removed.
            initLatch.await();
        } catch (InterruptedException e) {
            return;
        }
        // If summaryMaxAgeMs is a week (604,800,000 ms), a summary stamped eight days ago falls
        // below oldest and is dropped, while one stamped six days ago is kept.
        long oldest = System.currentTimeMillis() - limits.summaryMaxAgeMs;
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            CachedChatSummary s = null;
            try {
                // Every preference value is read as a Base64 summary. A value that is not a string
                // or does not decode leaves s null and is removed as if expired.
                s = CachedChatSummary.fromBytes(Base64.decode((String) entry.getValue(), Base64.DEFAULT));
            } catch (Exception ignored) {}
            if (s != null && s.timestamp >= oldest) continue;
            // The first five characters of the key are cut off to get the peer id, so every key in
            // these preferences must have a five-character prefix.
            String userId = entry.getKey().substring(5);
            editor.remove(entry.getKey());
            summaryCache.remove(userId);
            byteStore.remove(userId);
            // The same peer is removed from memory, bytes and disk too, so no layer can bring the
            // stale summary back.
            diskCache.delete("u_" + userId);
        }
        editor.apply();
    }

    public byte[] encode(List<ChatsClass> list) throws IOException {
        // A pooled stream is reused when one is free. The finally block always resets it and
        // returns it to the pool, even when writing fails.
        ByteArrayOutputStream bos = streamPool.acquire();
        if (bos == null) bos = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bos);
            out.writeInt(list.size());
            for (ChatsClass c : list) {
                // Null strings are written as empty ones, because writeUTF cannot take null.
                out.writeUTF(orEmpty(c.user_receiver));
                out.writeUTF(orEmpty(c.user_message));
                out.writeUTF(orEmpty(c.user_name));
                out.writeUTF(orEmpty(c.user_image));
                out.writeLong(c.user_unread);
                // A presence flag comes before the optional timestamp, which is written as seconds
                // and then nanoseconds.
                out.writeBoolean(c.user_datesent != null);
                if (c.user_datesent != null) {
                    out.writeLong(c.user_datesent.getSeconds());
                    out.writeInt(c.user_datesent.getNanoseconds());
                }
            }
            out.flush();
            return bos.toByteArray();
        } finally {
            bos.reset();
            streamPool.release(bos);
        }
    }

    // Missing or unreadable data gives an empty list, as if nothing was cached.
    public static ArrayList<ChatsClass> decode(byte[] data) {
        ArrayList<ChatsClass> list = new ArrayList<>();
        if (data == null) return list;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // Reads as many records as the leading count gives; a count of zero or below yields an
            // empty list.
            for (int n = in.readInt(); n > 0; n--) {
                ChatsClass c = new ChatsClass();
                // Empty strings come back as null, so a field that was empty before encoding is
                // null after decoding.
                c.user_receiver = orNull(in.readUTF());
                c.user_message = orNull(in.readUTF());
                c.user_name = orNull(in.readUTF());
                c.user_image = orNull(in.readUTF());
                c.user_unread = in.readLong();
                if (in.readBoolean()) c.user_datesent = new Timestamp(in.readLong(), in.readInt());
                list.add(c);
            }
        } catch (Exception e) {
            // A truncated or corrupt record empties the whole list, not just the bad entry.
            list.clear();
        }
        return list;
    }

    private static String orEmpty(String s) { return s != null ? s : ""; }

    private static String orNull(String s) { return s.isEmpty() ? null : s; }
}
