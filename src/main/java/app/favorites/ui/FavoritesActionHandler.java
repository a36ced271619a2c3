/*
 * Serves the favorites screen's reactive pipelines through one class. By kind, an instance acts as
 * a success or error consumer, a pull-to-refresh listener or a doFinally action. A page result
 * updates the list and hasMore. When autoLoad is set and the loader has a last document, it starts
 * one more page load on the io scheduler, with new instances of this class (kinds 0, 4 and 5) as
 * handlers. The loader's loading flag stops loads from overlapping: compareAndSet claims it before
 * subscribing and run releases it.
 */
package app.favorites.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.saudidating.Favorite.FavoritesActivity;
import com.chat.saudidating.Favorite.FavoritesLoader;
import com.chat.saudidating.Favorite.FavoritesMapper;
import com.chat.saudidating.Favorite.FavoritesQuery;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import results.FavoritesPage;

/**
 * accept depends on kind. 0 shows a refreshed list, 2 handles a FavoritesPage, 3 ends with hasMore
 * false, and any other kind shows a message. onRefresh (pull to refresh) marks loading. run is the
 * finally action that frees the loader.
 */
public final class FavoritesActionHandler implements Consumer<Object>, SwipeRefreshLayout.OnRefreshListener, Action {
    public final int kind;

    public final FavoritesActivity activity;

    public FavoritesActionHandler(FavoritesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        final int pageSize = FavoritesActivity.PAGE_SIZE;
        FavoritesActivity activity = this.activity;
        activity.setLoading(true);
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0: {
                List favoritesClasses = (List) t;

                final int pageSize = FavoritesActivity.PAGE_SIZE;
                FavoritesActivity activity = this.activity;
                // Kind 0 is the success handler of the automatic page load below and passes true
                // for both display flags.
                activity.displayFavorites(favoritesClasses, true, true);
                break;
            }
            case 2: {
                final FavoritesPage favoriteResult = (FavoritesPage) t;
                FavoritesActivity favoritesActivity = this.activity;

                final int pageSize = FavoritesActivity.PAGE_SIZE;

                // If the activity is not active, only the pending flag is cleared and nothing from
                // this page is applied.
                if (!favoritesActivity.isActive()) {
                    favoritesActivity.pending.set(false);
                } else {
                    // An empty page skips displayFavorites but still updates hasMore and finishes
                    // the refresh.
                    if (!favoriteResult.items.isEmpty()) {
                        favoritesActivity.displayFavorites(favoriteResult.items, false, false);
                    }
                    favoritesActivity.hasMore = favoriteResult.hasMore;
                    if (favoritesActivity.autoLoad && favoritesActivity.favoritesLoader.lastDocument.get() != null) {
                        // autoLoad is cleared before the load starts, so one page result sets off
                        // at most one automatic follow-up.
                        favoritesActivity.autoLoad = false;
                        // Load the next page off the main thread unless a load is already running
                        if (favoritesActivity.favoritesLoader.lastDocument.get() != null
                                && favoritesActivity.favoritesLoader.loading.compareAndSet(false, true)) {
                            FavoritesLoader loader = favoritesActivity.favoritesLoader;
                            FavoritesQuery query = new FavoritesQuery(loader, false);
                            FavoritesMapper mapper = new FavoritesMapper(loader, false);
                            // onFinally's run resets loading after success, error or disposal, so
                            // the next load can claim the flag. onError (kind 4) reaches the
                            // default message branch.
                            FavoritesActionHandler onFinally = new FavoritesActionHandler(favoritesActivity, 5);
                            FavoritesActionHandler onSuccess = new FavoritesActionHandler(favoritesActivity, 0);
                            FavoritesActionHandler onError = new FavoritesActionHandler(favoritesActivity, 4);
                            // The subscription is kept in the activity's disposables.
                            favoritesActivity.disposables.add(Single.fromCallable(query).subscribeOn(Schedulers.io())
                                    .map(mapper).observeOn(AndroidSchedulers.mainThread())
                                    .doFinally(onFinally).subscribe(onSuccess, onError));
                        }
                    }
                    // finishRefresh runs whether or not a next page was started.
                    favoritesActivity.finishRefresh();
                }
                break;
            }
            case 3: {
                Throwable throwable = (Throwable) t;
                FavoritesActivity activity = this.activity;

                // Kind 3 treats an error as the end of the list: hasMore becomes false and the
                // refresh indicator is finished.
                activity.hasMore = false;
                activity.finishRefresh();
                break;
            }
            default: {
                Throwable throwable2 = (Throwable) t;
                final int pageSize = FavoritesActivity.PAGE_SIZE;
                // The throwable is not shown; the same message resource is used for any error.
                Integer messageId = 2131886388;
                this.activity.showMessage(messageId);
                break;
            }
        }
    }

    @Override
    public final void run() {
        FavoritesActivity activity = this.activity;
        // Releases the flag that compareAndSet claimed when the load started.
        activity.favoritesLoader.loading.set(false);
    }
}
