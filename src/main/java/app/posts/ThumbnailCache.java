package app.posts;

import android.util.LruCache;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.core.Single;

/**
 * Reads pages of the posts collection, newest first by post_date.
 */
public final class ThumbnailCache {
    public final FirebaseFirestore firestore;
    /** The fetched document of each post, by post uid: the cursor for a page after any shown row. */
    public final LruCache<String, DocumentSnapshot> thumbnails = new LruCache<>(500);

    public ThumbnailCache(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * A page of 8 after startAfter (null: from the newest), or, with newerThan, every post newer
     * than it up to the 500 cap, so none is skipped when latestTimestamp jumps to the newest.
     */
    public Single<QuerySnapshot> fetchPosts(DocumentSnapshot startAfter, Timestamp newerThan) {
        Query query = firestore.collection("posts").orderBy("post_date", Query.Direction.DESCENDING);
        if (newerThan != null) query = query.whereGreaterThan("post_date", newerThan);
        if (startAfter != null) query = query.startAfter(startAfter);
        Query page = query.limit(newerThan != null ? 500 : 8);
        return Single.create(emitter -> page.get().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                emitter.onError(task.getException());
                return;
            }
            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                String uid = doc.getString("postUid");
                if (uid != null) thumbnails.put(uid, doc);
            }
            emitter.onSuccess(task.getResult());
        }));
    }
}
