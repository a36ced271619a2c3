/*
 * Holds the four posts-screen views that callers use: a frame, the floating action button, the
 * pull-to-refresh container and the list. The constructor does no lookup; it stores views that
 * were already found.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The views of app_posts_layout.
 */
public final class PostsBinding {
    public final FrameLayout frame;
    public final FloatingActionButton fab;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    // root is what onCreateView returns; nothing reads it from here.
    public PostsBinding(LinearLayout root, FrameLayout frame, FloatingActionButton fab,
                        SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        // Each argument is stored as it is, with no null check, so a missing view fails only when
        // a caller uses its field.
        this.frame = frame;
        this.fab = fab;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }
}
