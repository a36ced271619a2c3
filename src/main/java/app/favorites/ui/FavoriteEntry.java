package app.favorites.ui;

import com.google.firebase.Timestamp;

import com.chat.saudidating.Favorite.FavoritesClass;

/**
 * Holds a name with a favorites record and its timestamp. The fields are final, but the objects
 * they point to are stored as given.
 */
public final class FavoriteEntry {
    public final FavoritesClass favorites;

    public final Timestamp observer;

    public final String name;

    public FavoriteEntry(String name, FavoritesClass favorites, Timestamp observer) {
        this.name = name;
        this.favorites = favorites;
        this.observer = observer;
    }
}
