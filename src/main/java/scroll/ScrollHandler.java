package scroll;

import androidx.recyclerview.widget.RecyclerView;

import app.posts.PostsFragment;

/**
 * The posts list's scroll listener: once the list comes to rest, the rows in view re-read their
 * like counts.
 */
public final class ScrollHandler extends RecyclerView.OnScrollListener {
    public final PostsFragment fragment;

    // PostsFragment passes a kind; there is only one.
    public ScrollHandler(PostsFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) fragment.refreshVisiblePosts();
    }
}
