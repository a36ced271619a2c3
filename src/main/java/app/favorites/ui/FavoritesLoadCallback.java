/*
 * Consumes the result of a favorites load. Kind 0 takes the list and displays it, and any other
 * kind takes the error. In both cases the refreshing flag set at construction picks which
 * indicator is ended: finishRefresh when it is true, finishLoading otherwise. So the screen leaves
 * its busy state after success or failure.
 */
package app.favorites.ui;

import com.chat.saudidating.Favorite.FavoritesActivity;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class FavoritesLoadCallback implements Consumer<Object> {
    public final int kind;

    public final boolean refreshing;

    public final FavoritesActivity activity;

    public FavoritesLoadCallback(FavoritesActivity activity, boolean refreshing, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.refreshing = refreshing;
    }

    @Override
    public final void accept(Object t) {
        boolean refreshing = this.refreshing;
        FavoritesActivity activity = this.activity;

        switch (kind) {
            case 0: {
                List favoritesClasses = (List) t;

                final int pageSize = FavoritesActivity.PAGE_SIZE;

                activity.displayFavorites(favoritesClasses, true, refreshing);
                if (!refreshing) {
                    activity.finishLoading();
                } else {
                    activity.finishRefresh();
                }
                break;
            }
            default: {
                // An error displays nothing and leaves the current list unchanged; only the
                // indicator is ended.
                Throwable throwable = (Throwable) t;

                final int pageSize = FavoritesActivity.PAGE_SIZE;

                if (!refreshing) {
                    activity.finishLoading();
                } else {
                    activity.finishRefresh();
                }
                break;
            }
        }
    }
}
