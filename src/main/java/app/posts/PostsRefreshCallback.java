package app.posts;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh and a post submitted in SubmitActivity both fetch the posts newer than
 * latestTimestamp; run is the adapter's call for the next page.
 */
public final class PostsRefreshCallback
        implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult>, Runnable {
    public final PostsFragment fragment;

    public PostsRefreshCallback(PostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) fragment.refresh();
    }

    @Override
    public void run() {
        fragment.load();
    }
}
