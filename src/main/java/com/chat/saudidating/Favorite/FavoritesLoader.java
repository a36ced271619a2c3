/*
 * Holds the favourites paging cursor and a loading flag, and builds the Rx chain that reads one
 * page. onScrolled asks for more when the user scrolls down near the end. load starts the next
 * page only when more exist, a cursor is set and no other next-page load is running. It then shows
 * the spinner and adds the subscription to the activity's disposables, so onDestroy can cancel it.
 */
package com.chat.saudidating.Favorite;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.dispatch.ActionRunnable;
import app.favorites.ui.FavoritesActionHandler;
import app.favorites.ui.FavoritesLoadCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The paging state of the favourites list: the cursor and the one-load-at-a-time flag. A scroll
 * near the end posts the next page (ActionRunnable kind 1).
 */
public final class FavoritesLoader extends RecyclerView.OnScrollListener {
    public final FavoritesActivity activity;

    public final AtomicReference<DocumentSnapshot> lastDocument = new AtomicReference<>();

    public final AtomicBoolean loading = new AtomicBoolean();

    public FavoritesLoader(FavoritesActivity activity) {
        this.activity = activity;
    }

    public void load() {
        FavoritesActivity activity = this.activity;
        // The compareAndSet comes last, so the flag is set only when a load really starts.
        if (activity.hasMore && lastDocument.get() != null && loading.compareAndSet(false, true)) {
            activity.more.setVisibility(View.VISIBLE);
            // doFinally runs however the page ends, success or error, and the two callbacks split
            // on kind 0 for the result and 1 for the error.
            activity.disposables.add(page(false).doFinally(new FavoritesActionHandler(activity, 5))
                    .subscribe(new FavoritesLoadCallback(activity, false, 0), new FavoritesLoadCallback(activity, false, 1)));
        }
    }

    /** A page read off the main thread and delivered on it; a failure is also shown (FavoritesActionHandler kind 4). */
    public Single<Object> page(boolean first) {
        // The query runs on the io scheduler, and the mapping too, since map comes before
        // observeOn; the result and the doOnError handler run on the main thread.
        return Single.fromCallable(new FavoritesQuery(this, first)).subscribeOn(Schedulers.io())
                .map(new FavoritesMapper(this, first)).observeOn(AndroidSchedulers.mainThread())
                .doOnError(new FavoritesActionHandler(activity, 4));
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        LinearLayoutManager layout = (LinearLayoutManager) view.getLayoutManager();
        // With 20 rows, reaching zero-based index 17 qualifies; dy > 0 keeps upward scrolls from
        // asking for more. Every qualifying scroll event posts its own runnable.
        if (dy > 0 && activity.hasMore && layout.findLastVisibleItemPosition() >= activity.adapter.getItemCount() - 3) {
            view.post(new ActionRunnable(this, 1));
        }
    }
}
