/*
 * Loads chat lists from a Firestore collection in pages of 20, keeps them in a ChatsCacheManager
 * and turns chats into display rows. fetchChats runs a LoadChatsCallable on an IO thread; that
 * callable uses loading for single-flight, reads and clears the lastDocument cursor, and calls
 * firstPage or buildPage. buildPage converts snapshots with toChats, advances the cursor and saves
 * the result to the cache. Live Firestore changes go through mergeChanges, which edits the cached
 * list in place of a refetch, and toChatRow keeps the per-user summary cache current through
 * cacheChat.
 */
package app.chats.ui;

import cache.LockStripes;

import app.chat.messageui.HandlerQueue;

import executor.AppExecutors;

import cache2.CacheLimits;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.chat.saudidating.Chats.ChatsCacheManager;
import com.chat.saudidating.Chats.ChatsClass;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ChatsRepository {
    public final ChatsCacheManager cache;
    public  final ChatsCollectionProvider collectionProvider;
    /**
     * Shared with the owner; once set, currentCollection returns null and loads fall back to the
     * cache.
     */
    public final AtomicBoolean destroyed;
    /**
     * Single-flight flag read and reset by LoadChatsCallable.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public WeakReference cacheCallbackRef;
    /**
     * Paging cursor: the last document of the newest fetched page, or null to start from the top
     * again.
     */
    public volatile DocumentSnapshot lastDocument;
    public final AtomicBoolean hasCursor = new AtomicBoolean(false);
    public ChatsRepository(String userId, Context context,
                           ChatsCollectionProvider collectionProvider, AtomicBoolean destroyed) {
        this.collectionProvider = collectionProvider;
        this.destroyed = destroyed;
        this.cache = new ChatsCacheManager(userId, context, destroyed);
    }

    /**
     * Appends to out without clearing it; snapshots that map to null are skipped, so out can grow
     * by fewer items than there are snapshots.
     */
    public static void toChats(List<DocumentSnapshot> snapshots, ArrayList<ChatsClass> out) {
        out.ensureCapacity(snapshots.size());
        for (int i = 0, n = snapshots.size(); i < n; i++) {
            var chat = snapshots.get(i).toObject(ChatsClass.class);
            if (chat != null) out.add(chat);
        }
    }

    public static ChatsPage emptyPage() {
        ArrayList items = new ArrayList<>();
        return new ChatsPage(items, false);
    }
    /**
     * Stores a summary under userId in memory, in two byte stores and as a Base64 string; nothing
     * is stored when userId or name is empty or the cache is closed.
     */
    public void cacheChat(String userId, String name, String image, String lastMessage, long unreadCount) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(name)) {
            AtomicBoolean closed = cache.closed;
            if (!closed.get()) {
                // only keep image values long enough to be usable
                String validImage = !TextUtils.isEmpty(image) && image.length() > 10 ? image : null;
                CachedChatSummary summary = new CachedChatSummary(name, validImage, lastMessage, unreadCount,
                        System.currentTimeMillis());
                // The closed flag is checked again just before writing, in case the cache closed
                // while the summary was built.
                if (!TextUtils.isEmpty(userId) && CachedChatSummary.hasUserName(summary) && !closed.get()) {
                    LockStripes stripes = cache.lockStripes;
                    // Masking the hash always maps the same userId to the same stripe, so writes
                    // for one user never run in parallel.
                    int index = userId.hashCode() & stripes.mask;
                    ReentrantReadWriteLock.WriteLock lock = ((ReentrantReadWriteLock[]) stripes.locks)[index].writeLock();
                    lock.lock();
                    try {
                        // A failing put is swallowed, and the byte stores below are still written.
                        cache.summaryCache.put(userId, summary);
                    } catch (Exception ignored) {
                    } finally {
                        lock.unlock();
                    }
                    byte[] bytes = summary.toBytes();
                    cache.storeBytes(userId, bytes);
                    cache.persistBytes(userId, bytes);
                    // Base64 flag 0 is the default encoding; the key prefix keeps user entries
                    // apart from other strings in the same store.
                    cache.putString("user_".concat(userId), Base64.encodeToString(bytes, 0));
                }
            }
        }
    }

    /**
     * Drops every cached chat and discards pending writes; the pending save is removed first so it
     * cannot run against a cleared cache.
     */
    public  void clearCache() {
        HandlerQueue handlerQueue = AppExecutors.handlerQueue;
        ChatsSaveRunnable pendingSave = cache.pendingSave;
        if (pendingSave != null) {
            ((Handler) handlerQueue.handler).removeCallbacks(pendingSave);
        }
        cache.clearMemory();
        // drain the object pools
        try {
            // Each pooled object is acquired and reset but not released, so the pools end up
            // empty; the loop stops when acquire returns null.
            while (true) {
                ByteArrayOutputStream stream = (ByteArrayOutputStream) cache.streamPool.acquire();
                if (stream == null) {
                    break;
                }
                stream.reset();
            }
            while (true) {
                ArrayList list = (ArrayList) cache.listPool.acquire();
                if (list == null) {
                    break;
                }
                list.clear();
            }
            while (true) {
                HashMap map = (HashMap) cache.mapPool.acquire();
                if (map == null) {
                    break;
                }
                map.clear();
            }
        } catch (Exception ignored) {
        }
        // The disk cache is closed before the memory page is cleared; a failure to close is
        // ignored.
        ChatsDiskCache diskCache = cache.diskCache;
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (Exception ignored) {
            }
        }
        // With this null, LoadChatsCallable treats the memory cache as an empty list.
        cache.memoryCache.set(null);
        // discard queued writes
        while (cache.writeQueue.poll() != null) {
        }
    }
    /**
     * The Observable is cold: each subscription runs a new load on an IO thread, and nothing is
     * fetched until then.
     */
    public Observable<ChatsPage> fetchChats(boolean forceRefresh) {
        return Observable.fromCallable(new LoadChatsCallable(this, forceRefresh)).subscribeOn(Schedulers.io());
    }

    public  void trimCache(boolean dueToError) {
        CacheLimits limits = cache.limits;
        // The flag records whether the last trim was caused by an error; a call with false clears
        // it.
        cache.trimming.set(dueToError);
        if (dueToError) {
            // release half of each pool
            try {
                int i = 0;
                // Acquiring without releasing drops objects from the pool; integer division means
                // a size of 5 drops 2.
                for (int j = 0; j < limits.streamPoolSize / 2; j++) {
                    cache.streamPool.acquire();
                }
                for (; i < limits.listPoolSize / 2; i++) {
                    cache.listPool.acquire();
                }
            } catch (Exception ignored) {
            }
        }
    }
    // Returns the first page of the given sorted items
    public ChatsPage firstPage(List<ChatsClass> all) {
        if (all.isEmpty()) return emptyPage();
        // For 45 sorted items the page holds the first 20; the copy keeps the page independent of
        // later changes to all.
        int end = Math.min(20, all.size());
        ArrayList<ChatsClass> items = new ArrayList<>(all.subList(0, end));
        return new ChatsPage(items, true);
    }

    // Builds a page from network results, merges with existing cache
    public ChatsPage buildPage(QuerySnapshot snapshot, boolean resetFirst) {
        var docs = snapshot.getDocuments();
        int n = docs.size();
        // The pooled list is returned to the pool in the finally block, so every page below is
        // built from a copy of it.
        ArrayList<ChatsClass> pageItems = cache.acquireList();
        try {
            toChats(docs, pageItems);
            // remember the last document as the paging cursor
            DocumentSnapshot newLastDoc = (n == 0) ? null : docs.get(n - 1);
            // An empty result leaves the previous cursor and hasCursor untouched.
            if (newLastDoc != null) {
                lastDocument = newLastDoc; // volatile write publishes changes
                hasCursor.set(true); // atomic update
            }
            if (resetFirst) {
                // cache the refreshed first page
                var firstPage = new ArrayList<>(pageItems);
                if (!firstPage.isEmpty()) {
                    cache.saveChats(firstPage);
                }
                // hasMore uses the raw document count, so 20 documents report more even if some
                // failed to convert.
                boolean hasMore = n >= 20;
                return new ChatsPage(firstPage, hasMore);
            }
            // Merge existing cache with newly fetched items, newest first, and cache unique values
            var current = cache.getCachedPage();
            // Keyed by receiver id: cached entries are inserted first, and a fetched entry with
            // the same id replaces the value while keeping the original insertion position;
            // entries with a null receiver are dropped.
            var merged = new LinkedHashMap<String, ChatsClass>((current.items.size() + pageItems.size()) * 2);

            for (ChatsClass chatsClass : (List<ChatsClass>) current.items) {
                if (chatsClass.getUser_receiver() != null) {
                    merged.put(chatsClass.getUser_receiver(), chatsClass);
                }
            }
            for (ChatsClass chatsClass : pageItems) {
                if (chatsClass.getUser_receiver() != null) {
                    merged.put(chatsClass.getUser_receiver(), chatsClass);
                }
            }
            // The merged list is sorted newest first before it is saved, so the cache holds the
            // whole list while the returned page holds only the fetched items.
            var mergedList = new ArrayList<ChatsClass>(merged.values());
            Collections.sort(mergedList, ChatUtils.recentFirstComparator);
            if (!mergedList.isEmpty()) {
                cache.saveChats(mergedList);
            }
            var page = new ArrayList<>(pageItems);
            boolean hasMore = n >= 20;
            return new ChatsPage(page, hasMore);
        } finally {
            cache.releaseList(pageItems);
        }
    }

    // Converts ChatsClass to ChatRow, handling cache for user hydration
    public ChatRow toChatRow(ChatsClass item) {
        // Early validation and normalization
        String userId = TextUtils.isEmpty(item.getUser_receiver()) ? null
                : item.getUser_receiver().trim();
        // A chat without a receiver id has no row, and callers get null.
        if (userId == null) return null;

        // Extract and normalize data
        final long unreadCount = item.getUser_unread();
        // A null or empty message becomes an empty string, and other messages are trimmed.
        final String lastMessage = Optional.ofNullable(item.getUser_message())
                .filter(msg -> !TextUtils.isEmpty(msg))
                .map(String::trim)
                .orElse("");

        // Try cache first (fast path)
        CachedChatSummary cached = cache.getSummary(userId);
        if (cached != null) {
            var row = new ChatRow(userId, cached.userName, cached.userImage,
                    cached.lastMessage, cached.unreadCount);
            // Update cache if message or unread count changed
            if (!lastMessage.equals(cached.lastMessage) || unreadCount != cached.unreadCount) {
                // The cached name and image are kept; only the message and unread count are
                // refreshed in the cache and on the row.
                cacheChat(userId, cached.userName, cached.userImage, lastMessage, unreadCount);
                row.lastMessage = lastMessage;
                row.unreadCount = unreadCount;
            }
            return row;
        }
        // Fallback: use constructed data
        var row = new ChatRow(
                userId,
                Optional.ofNullable(item.getUser_name())
                        .filter(s -> !TextUtils.isEmpty(s))
                        .map(String::trim)
                        .orElse("Unknown User"),
                Optional.ofNullable(item.getUser_image())
                        .filter(s -> !TextUtils.isEmpty(s))
                        .map(String::trim)
                        .orElse(null),
                lastMessage,
                unreadCount
        );
        // cacheChat drops an image of 10 characters or fewer, but the returned row still shows it.
        cacheChat(userId, row.name, row.image, row.lastMessage, row.unreadCount);
        return row;
    }

    // Returns the collection from the provider
    public CollectionReference currentCollection() {
        // Null once destroyed or when the provider throws. Callers then fall back to cached data.
        try {
            if (!destroyed.get())
                return collectionProvider.get();
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Applies Firestore changes to a copy of the cached list and saves the result; the list is
     * assumed to be sorted newest first, which the insertion search relies on.
     */
    public void mergeChanges(ArrayList<ChatChange> changes) {
        // Get current cached data
        var current = cache.getCachedPage();
        // Borrowed from the pool and released in the finally block.
        ArrayList<ChatsClass> merged = cache.acquireList();
        try {
            merged.addAll(current.items);
            // Apply each change
            for (int i = 0, n = changes.size(); i < n; i++) {
                var change = changes.get(i);
                var changedId = change.chat.getUser_receiver();
                if (changedId == null) continue;

                // Find existing item index
                int existingIndex = -1;
                // A linear search by receiver id; only the first match is replaced or removed.
                for (int j = 0, size = merged.size(); j < size; j++) {
                    String itemId = merged.get(j).getUser_receiver();
                    if (itemId != null && itemId.equals(changedId)) {
                        existingIndex = j;
                        break;
                    }
                }

                // Handle change type; a removed chat is dropped
                if (change.changeType == DocumentChange.Type.MODIFIED
                        || change.changeType == DocumentChange.Type.ADDED) {
                    // A modified chat is taken out first so it can be placed again by its new
                    // date.
                    if (existingIndex >= 0) merged.remove(existingIndex);

                    // Find insertion index to maintain sort order (most recent first, missing dates last)
                    var sentDate = change.chat.getUser_datesent();
                    int insertIndex = 0;
                    // Binary search for the first position after every item that is as new or
                    // newer; the unsigned shift avoids overflow of low + high.
                    for (int low = 0, high = merged.size(); low < high; ) {
                        int mid = (low + high) >>> 1;
                        var midDate = merged.get(mid).getUser_datesent();
                        // cmp stays 1 when the existing item has no date and the new one does, so
                        // dated items go before undated ones; an undated new item sorts after all
                        // others.
                        int cmp = 1;
                        if (midDate == null) {
                            if (sentDate == null) cmp = 0;
                        } else if (sentDate == null) {
                            cmp = -1;
                        } else {
                            cmp = Long.compare(sentDate.getSeconds(), midDate.getSeconds());
                            if (cmp == 0) cmp = Integer.compare(sentDate.getNanoseconds(), midDate.getNanoseconds());
                        }
                        // Equal or older-than-mid moves right. With dates 50, 30 and 10 and a new
                        // date of 30, mid 1 gives cmp 0 so low becomes 2, then mid 2 gives cmp 1
                        // so high becomes 2, and the item is inserted at index 2.
                        if (cmp <= 0) {
                            low = mid + 1;
                            insertIndex = low;
                        } else high = mid;
                    }
                    merged.add(insertIndex, change.chat);
                } else if (existingIndex >= 0) merged.remove(existingIndex);
            }
            // Cache the complete merged list
            if (!merged.isEmpty()) {
                cache.saveChats(merged);
            }
        } finally {
            cache.releaseList(merged);
        }
    }


}
