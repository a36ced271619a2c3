package clicks;

import android.view.View;

import app.posts.PostsFragment;

/**
 * The posts screen's floating button: back to the newest post.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final PostsFragment fragment;

    // PostsFragment passes a kind; there is only one.
    public ViewClickHandler(PostsFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isReadyToLoad()) fragment.binding.recyclerView.smoothScrollToPosition(0);
    }
}
