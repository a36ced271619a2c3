package app.posts;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Like listener picked by kind: 0 hands a status to owner's row, 1 and 3 finish owner's like and
 * unlike writes (PostActionRunnable kind, or kind + 1 on failure), 6 finishes cache's status read
 * of postId.
 */
public final class LikeStatusCallback implements OnCompleteListener {
    public final int kind;
    public final PostViewHolder owner;
    public final PostCache cache;
    public final String postId;

    public LikeStatusCallback(PostViewHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.cache = null;
        this.postId = null;
    }

    public LikeStatusCallback(PostCache cache, String postId) {
        this.kind = 6;
        this.owner = null;
        this.cache = cache;
        this.postId = postId;
    }

    public void onStatus(String postId, LikeStatus status) {
        // The row may show another post by now.
        if (owner.isActive() && postId.equals(owner.postId)) owner.applyLikeStatus(status);
    }

    @Override
    public void onComplete(Task task) {
        if (kind == 6) {
            cache.deliver(postId, task.isSuccessful() ? (QuerySnapshot) task.getResult() : null);
        } else {
            new PostActionRunnable(owner, task.isSuccessful() ? kind : kind + 1).run();
        }
    }
}
