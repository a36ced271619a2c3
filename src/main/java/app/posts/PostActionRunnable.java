/*
 * Carries out one follow-up step of a post row's like action, picked by kind, for the
 * PostViewHolder it was built with. Kinds 0, 5 and any other value ask postCache for the post's
 * like status with a fresh LikeStatusCallback; 0 and the default pass true, 5 passes false. Kinds
 * 1 and 3 queue a kind-5 instance on AppExecutors. Kinds 2 and 4 set the liked flag back and show
 * a failure message.
 */
package app.posts;

import executor.AppExecutors;

public final class PostActionRunnable implements Runnable {
    public final int kind;
    public final PostViewHolder owner;
    public PostActionRunnable(PostViewHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (!owner.isActive()) return;
                owner.postCache.fetchLikeStatus(owner.postId, true,
                        new LikeStatusCallback(owner, 0));
                return;
            case 1:
                // Nothing is queued unless the row is active and has a postId; the fetch then runs
                // as a new kind-5 task handed to the executor with argument 2.
                if (owner.isActive() && owner.postId != null && owner.isActive()) {
                    AppExecutors.instance.execute(new PostActionRunnable(owner, 5), 2);
                }
                return;
            case 2:
                if (!owner.isActive()) return;
                // Kind 4 mirrors this step with the flag set back to true.
                owner.setLikedState(false);
                owner.showMessage("Failed to like");
                return;
            case 3:
                if (owner.isActive() && owner.postId != null && owner.isActive()) {
                    AppExecutors.instance.execute(new PostActionRunnable(owner, 5), 2);
                }
                return;
            case 4:
                if (!owner.isActive()) return;
                owner.setLikedState(true);
                owner.showMessage("Failed to unlike");
                return;
            case 5:
                owner.postCache.fetchLikeStatus(owner.postId, false,
                        new LikeStatusCallback(owner, 0));
                return;
            default:
                String postId = owner.postId;
                LikeStatusCallback callback = new LikeStatusCallback(
                        owner, 0);
                owner.postCache.fetchLikeStatus(postId, true, callback);
        }
    }
}
