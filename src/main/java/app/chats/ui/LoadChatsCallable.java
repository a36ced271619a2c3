/*
 * Loads one page of chats for ChatsRepository, serving it from the cache where possible and from
 * Firestore otherwise. It first waits briefly for cache initialization, then claims the
 * repository's loading flag. A forced refresh clears the paging cursor and fetches the newest 20
 * chats, while a normal call returns the cached first page when there is no cursor and otherwise
 * fetches the page after the cursor. The flag is reset in finally once the load has ended.
 */
package app.chats.ui;

import tasks.CacheTask;

import executor.AppExecutors;

import android.util.Log;

import com.google.firebase.firestore.Query;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class LoadChatsCallable implements Callable<ChatsPage> {

    public final ChatsRepository repository;

    public final boolean forceRefresh;

    public LoadChatsCallable(ChatsRepository repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;

    }

    @Override
    public ChatsPage call() throws Exception {

        try {
            // After 5 seconds without the cache being ready, the load only logs and goes on.
            if (!repository.cache.initLatch.await(5L, TimeUnit.SECONDS)) {
                Log.w("ChatsRepository", "Cache init timeout");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the calling thread can still see it, and the load
            // goes on.
            Thread.currentThread().interrupt();
        }
        // Single-flight: if another load is running and we aren't forcing refresh, return cache; the running
        // load keeps its flag, so no third load starts beside it.

        if (repository.loading.getAndSet(true) && !forceRefresh) {
            // A null memory cache, as left by clearCache, is treated as an empty list.
            List cached = (List) repository.cache.memoryCache.get();
            return repository.firstPage(cached != null ? cached : Collections.emptyList());
        }
        try {
            if (forceRefresh) {
                repository.lastDocument = null;
                repository.hasCursor.set(false);
                var q = repository.currentCollection();
                // Null once the screen is destroyed, or when the provider throws.
                if (q == null) return ChatsRepository.emptyPage();
                // Tasks.await blocks this thread; a failed query throws out of call, and the
                // Observable from fetchChats reports it as an error.
                var snap = com.google.android.gms.tasks.Tasks.await(q.orderBy("user_datesent", Query.Direction.DESCENDING)
                        .limit(20L).get());
                return repository.buildPage(snap, true);
            }
            // next page: prefer the cached sorted first page
            ChatsPage disk = repository.cache.getCachedPage();
            // With no cursor yet, the cached sorted list stands in for the first page and no query
            // is sent.
            if (!disk.items.isEmpty() && repository.lastDocument == null) {
                AppExecutors.handlerQueue.post(new CacheTask(repository, 28), 2);
                return repository.firstPage(disk.items);
            }

            var q = repository.currentCollection();
            if (q != null) {
                Query qp = q.orderBy("user_datesent", Query.Direction.DESCENDING).limit(20L);
                // With a cursor, the query resumes right after the last document of the previous
                // page.
                if (repository.lastDocument != null) qp = qp.startAfter(repository.lastDocument);
                var snap = com.google.android.gms.tasks.Tasks.await(qp.get());
                return repository.buildPage(snap, false);
            }
            // Without a collection, cached items are still served before falling back to an empty
            // page.
            if (!disk.items.isEmpty()) return repository.firstPage(disk.items);
            return ChatsRepository.emptyPage();
        } finally {
            // Runs on every exit path after the flag was claimed, including thrown errors, so a
            // failed load does not block later ones.
            repository.loading.set(false);
        }
    }
}
