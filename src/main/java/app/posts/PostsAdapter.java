/*
 * Feeds post rows to a RecyclerView from an AsyncListDiffer, which compares each submitted list
 * with SAME_POST and applies the changes to this adapter. Rows are made with the shared PostCache,
 * LikeStore and ImageLoader. Each bind may post a kind 13 ActionRunnable that reaches load and so
 * nextPage.run. A recycled row is unbound so it stops following its old post.
 */
package app.posts;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Posts.PostsClass;
import com.chat.saudidating.R;

import app.dispatch.ActionRunnable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The posts list. Binding the last row asks for the next page, so a first page too short to
 * scroll is followed as well; not while the first page is loading. The ask is posted, since the
 * list is mid-layout while binding.
 */
public final class PostsAdapter extends RecyclerView.Adapter<PostViewHolder> {
    /**
     * Two rows are the same post when their uids match; they count as unchanged when text, image
     * and date all match, so like state alone never makes the differ rebind a row.
     */
    public static final DiffUtil.ItemCallback<PostsClass> SAME_POST = new DiffUtil.ItemCallback<PostsClass>() {
        @Override
        public boolean areItemsTheSame(PostsClass a, PostsClass b) {
            // Each post needs a non-null uid here, since equals is called on a's uid.
            return a.getPostUid().equals(b.getPostUid());
        }

        @Override
        public boolean areContentsTheSame(PostsClass a, PostsClass b) {
            // Objects.equals lets any of the three fields be null, and two nulls count as equal.
            return Objects.equals(a.post_text, b.post_text) && Objects.equals(a.post_image, b.post_image)
                    && Objects.equals(a.post_date, b.post_date);
        }
    };

    /**
     * The differ owns the shown list; getItemCount and onBindViewHolder both read its current
     * list.
     */
    public final AsyncListDiffer<PostsClass> differ = new AsyncListDiffer<>(this, SAME_POST);
    public final PostCache postCache;
    public final LikeStore likeStore;
    public final ImageLoader imageLoader;
    public final AtomicBoolean initialLoading;
    public final PostsRefreshCallback nextPage;

    public PostsAdapter(List<PostsClass> initial, PostCache postCache, LikeStore likeStore,
                        ImageLoader imageLoader, AtomicBoolean initialLoading, PostsRefreshCallback nextPage) {
        this.postCache = postCache;
        this.likeStore = likeStore;
        this.imageLoader = imageLoader;
        this.initialLoading = initialLoading;
        this.nextPage = nextPage;
        // The differ starts empty, so this first list is shown without a diff pass.
        differ.submitList(initial);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false),
                postCache, likeStore, imageLoader);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        // bind unbinds first, so a row bound again while still listening drops its old
        // subscription.
        holder.bind(differ.getCurrentList().get(position));
        // With 8 rows, binding position 7 posts the ask, which runs after the current layout pass;
        // each later bind of that last row asks again.
        if (position == getItemCount() - 1 && !initialLoading.get()) holder.itemView.post(new ActionRunnable(this, 13));
    }

    /** ActionRunnable kind 13. */
    public void load() {
        nextPage.run();
    }

    @Override
    public void onViewRecycled(PostViewHolder holder) {
        // Disposing the LikeEvent subscription here keeps a pooled row from reacting to its old
        // post.
        holder.unbind();
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }
}
