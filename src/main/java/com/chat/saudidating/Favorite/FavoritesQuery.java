/*
 * Builds the signed-in user's favourites query, ordered by fav_date descending and limited to
 * PAGE_SIZE documents, and blocks until the result arrives.
 */
package com.chat.saudidating.Favorite;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.concurrent.Callable;

/** Fetches one page of my favourites, newest first: the first page, or the one after the loader's cursor. Runs off the main thread. */
public final class FavoritesQuery implements Callable<QuerySnapshot> {
    public final FavoritesLoader loader;

    public final boolean first;

    public FavoritesQuery(FavoritesLoader loader, boolean first) {
        this.loader = loader;
        this.first = first;
    }

    public static CollectionReference favorites() {
        return FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("favorites");
    }

    @Override
    public QuerySnapshot call() throws Exception {
        Query query = favorites().orderBy("fav_date", Query.Direction.DESCENDING).limit(FavoritesActivity.PAGE_SIZE);
        if (!first) {
            // startAfter leaves out the cursor document itself, the last one of the previous page,
            // so pages do not overlap.
            query = query.startAfter(loader.lastDocument.get());
        }
        // Tasks.await blocks this thread until the read completes and throws if it fails, which
        // becomes the Single's error.
        return Tasks.await(query.get());
    }
}
