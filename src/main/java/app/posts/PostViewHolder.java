package app.posts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Posts.PostsClass;
import com.chat.saudidating.R;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * One post row: its text, picture, heart and count. A tap on the heart changes the row at once,
 * writes the like, and reverts with a toast when the write fails.
 */
public final class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final PostCache postCache;
    public final LikeStore likeStore;
    public final ImageLoader imageLoader;
    public final TextView text;
    public final ImageView image;
    public final ImageView likeButton;
    public final TextView likeCount;
    public String postId;
    public LikeStatus likeStatus;
    /** The LikeEvent subscription; set while the row is bound. */
    public Disposable events;

    public PostViewHolder(View itemView, PostCache postCache, LikeStore likeStore, ImageLoader imageLoader) {
        super(itemView);
        this.postCache = postCache;
        this.likeStore = likeStore;
        this.imageLoader = imageLoader;
        text = itemView.findViewById(R.id.postText);
        image = itemView.findViewById(R.id.postImage);
        likeButton = itemView.findViewById(R.id.likeButton);
        likeCount = itemView.findViewById(R.id.likeCount);
        likeButton.setOnClickListener(this);
    }

    public void bind(PostsClass post) {
        unbind();
        postId = post.getPostUid();
        itemView.setTag(post);
        text.setText(post.post_text);
        imageLoader.load(post.post_image, image);
        applyLikeStatus(postCache.statusCache.get(postId));
        PostActionConsumer consumer = new PostActionConsumer(this, 1);
        events = LikeEvent.BUS.filter(consumer).subscribe(consumer);
        new PostActionRunnable(this, 0).run();
    }

    public void unbind() {
        if (events != null) events.dispose();
        events = null;
    }

    public boolean isActive() {
        return events != null;
    }

    /** With no status yet, the device's record says whether the user liked the post. */
    public boolean isLiked() {
        return likeStatus != null ? likeStatus.liked : likeStore.isLiked(postId);
    }

    /** Draws status; with none yet, the count waits. */
    public void applyLikeStatus(LikeStatus status) {
        likeStatus = status;
        likeButton.setImageResource(isLiked() ? R.drawable.ic_post_liked : R.drawable.ic_post_unliked);
        likeCount.setText(status != null ? String.valueOf(status.count) : "");
    }

    /** Shows liked at once, for a tap or its revert, and tells the other rows of the post. */
    public void setLikedState(boolean liked) {
        LikeStatus cur = likeStatus != null ? likeStatus : new LikeStatus(0, likeStore.isLiked(postId), 0);
        if (postId == null || cur.liked == liked) return;
        LikeStatus next = new LikeStatus(cur.likeCount, liked, Math.max(0, cur.count + (liked ? 1 : -1)));
        postCache.statusCache.put(postId, next);
        likeStore.setLiked(postId, liked);
        applyLikeStatus(next);
        LikeEvent.BUS.onNext(new LikeEvent(postId, liked, next.count));
    }

    public void showMessage(String message) {
        Toast.makeText(itemView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Re-reads the server, for rows that came into view. */
    public void refreshLikeState() {
        new PostActionRunnable(this, 5).run();
    }

    @Override
    public void onClick(View v) {
        if (postId == null || !isActive()) return;
        boolean like = !isLiked();
        setLikedState(like);
        postCache.like(postId, like, this);
    }
}
