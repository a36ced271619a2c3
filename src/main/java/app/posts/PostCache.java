package app.posts;

import android.util.LruCache;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Like states of posts for the current user. A like is the document posts/{post}/likes/{user};
 * the count is the number of those documents.
 */
public final class PostCache {
    public final FirebaseFirestore firestore;
    public final String userUid;
    public final LruCache<String, LikeStatus> statusCache = new LruCache<>(500);
    /** Callbacks waiting for a read in flight, by post id, so one read answers them all. */
    public final Map<String, List<LikeStatusCallback>> pendingRequests = new ConcurrentHashMap<>();

    public PostCache(FirebaseFirestore firestore, String userUid) {
        this.firestore = firestore;
        this.userUid = userUid;
    }

    public CollectionReference likes(String postId) {
        return firestore.collection("posts").document(postId).collection("likes");
    }

    /**
     * With useCache a cached status answers at once and a read in flight is joined; without it
     * (after the user's own write) a new server read is made. May be called off the main thread.
     */
    public void fetchLikeStatus(String postId, boolean useCache, LikeStatusCallback callback) {
        if (postId == null) return;
        LikeStatus cached = useCache ? statusCache.get(postId) : null;
        if (cached != null) {
            callback.onStatus(postId, cached);
            return;
        }
        synchronized (pendingRequests) {
            List<LikeStatusCallback> waiting = pendingRequests.get(postId);
            boolean reading = waiting != null;
            if (!reading) pendingRequests.put(postId, waiting = new ArrayList<>());
            waiting.add(callback);
            if (reading && useCache) return;
        }
        likes(postId).get().addOnCompleteListener(new LikeStatusCallback(this, postId));
    }

    /** A finished read: cached, handed to the waiting rows, and published to the other rows. */
    public void deliver(String postId, QuerySnapshot likes) {
        List<LikeStatusCallback> waiting;
        synchronized (pendingRequests) {
            waiting = pendingRequests.remove(postId);
        }
        // A failed read leaves every row as it is.
        if (likes == null) return;
        boolean liked = false;
        for (DocumentSnapshot like : likes.getDocuments()) liked |= like.getId().equals(userUid);
        LikeStatus status = new LikeStatus(likes.size(), liked, likes.size());
        statusCache.put(postId, status);
        if (waiting != null) for (LikeStatusCallback c : waiting) c.onStatus(postId, status);
        LikeEvent.BUS.onNext(new LikeEvent(postId, liked, status.count));
    }

    /** Writes or removes the user's like; the holder's PostActionRunnable kinds 1 to 4 follow. */
    public void like(String postId, boolean liked, PostViewHolder holder) {
        if (userUid == null) {
            new PostActionRunnable(holder, liked ? 2 : 4).run();
            return;
        }
        DocumentReference mine = likes(postId).document(userUid);
        (liked ? mine.set(Collections.singletonMap("date", Timestamp.now())) : mine.delete())
                .addOnCompleteListener(new LikeStatusCallback(holder, liked ? 1 : 3));
    }
}
