package app.posts;

import executor.AppExecutors;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import tasks.HolderTask;

/**
 * Handles events for one PostViewHolder. kind selects the accept branch, and test keeps only
 * events for this holder's post.
 */
public final class PostActionConsumer implements Consumer, Predicate {
    public final int kind;
    public final PostViewHolder owner;
    public PostActionConsumer(PostViewHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object val) {
        switch (this.kind) {
            case 0:
                return;
            default:
                LikeEvent e = (LikeEvent) val;
                // Ignored when the holder has no status or is no longer active.
                if (owner.likeStatus == null || !owner.isActive()) return;
                String postId = owner.postId;
                LikeStatus cur = owner.likeStatus;
                int likeCount = cur.likeCount;
                int eventCount = e.count;
                PostCache cache = owner.postCache;
                LikeStatus updated;
                // With no post id the status becomes null and the cache is left unchanged.
                if (postId == null) {
                    updated = null;
                } else {
                    // The server-read likeCount stays; the shown count and liked flag follow the
                    // event, so every row of one post shows the same state.
                    updated = new LikeStatus(likeCount, e.liked, eventCount);
                    cache.statusCache.put(postId, updated);
                }
                owner.likeStatus = updated;
                // Rebind the holder with the updated status on the main thread.
                HolderTask bindTask = new HolderTask(9, owner, updated);
                // The rebind is posted to the main thread because this may run off it.
                AppExecutors.instance.runOnMain(new HolderTask(10, owner, bindTask));
        }
    }

    @Override
    public boolean test(Object val) {
        // Matches only events whose postId equals this holder's postId.
        LikeEvent e = (LikeEvent) val;
        return e.postId.equals(owner.postId);
    }
}
