package app.posts;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs once the differ committed a list: kind 0 after the first page, which starts at the
 * newest post, 1 after a refresh, which glides up to the new posts on top.
 */
public final class PageQueryListener implements Runnable {
    public final PostsFragment fragment;
    public final int kind;

    public PageQueryListener(PostsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isReadyToLoad()) return;
        RecyclerView list = fragment.binding.recyclerView;
        if (kind == 0) list.scrollToPosition(0);
        else list.smoothScrollToPosition(0);
    }
}
