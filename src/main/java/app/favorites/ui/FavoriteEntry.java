package app.favorites.ui;

import com.google.firebase.Timestamp;

import com.chat.saudidating.Favorite.FavoritesClass;

/**
 * Holds a user's uid, their favorites record and its fav_date. The fields are final, but the objects
 * they point to are stored as given.
 */
public final class FavoriteEntry {
    public final FavoritesClass favorites;

    public final Timestamp date;

    public final String userId;

    public FavoriteEntry(String userId, FavoritesClass favorites, Timestamp date) {
        this.userId = userId;
        this.favorites = favorites;
        this.date = date;
    }
}
