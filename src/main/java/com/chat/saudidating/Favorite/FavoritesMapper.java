package com.chat.saudidating.Favorite;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import app.favorites.ui.FavoriteEntry;
import io.reactivex.rxjava3.functions.Function;
import results.FavoritesPage;

/**
 * Turns a page of favourite documents into FavoriteEntry rows and moves the loader's cursor to its
 * last document; a short page clears the cursor, which ends the paging. The first page comes as a
 * FavoritesPage, later pages as a List.
 */
public final class FavoritesMapper implements Function<QuerySnapshot, Object> {
    public final FavoritesLoader loader;

    public final boolean first;

    public FavoritesMapper(FavoritesLoader loader, boolean first) {
        this.loader = loader;
        this.first = first;
    }

    @Override
    public Object apply(QuerySnapshot snapshot) {
        List<DocumentSnapshot> docs = snapshot.getDocuments();
        ArrayList<FavoriteEntry> items = new ArrayList<>(docs.size());
        for (DocumentSnapshot doc : docs) {
            items.add(new FavoriteEntry(doc.getId(), doc.toObject(FavoritesClass.class), doc.getTimestamp("fav_date")));
        }
        boolean more = docs.size() == FavoritesActivity.PAGE_SIZE;
        loader.lastDocument.set(more ? docs.get(docs.size() - 1) : null);
        return first ? new FavoritesPage(items, more) : items;
    }
}
