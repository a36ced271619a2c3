package tasks;

import app.posts.LikeStatus;
import app.posts.PostViewHolder;

/**
 * A post row's update for the main thread: kind 9 draws payload's like status, 10 runs payload
 * only while the row is still bound.
 */
public final class HolderTask implements Runnable {
    public final int kind;
    public final PostViewHolder owner;
    public final Object payload;

    public HolderTask(int kind, PostViewHolder owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 9) owner.applyLikeStatus((LikeStatus) payload);
        else if (owner.isActive()) ((Runnable) payload).run();
    }
}
