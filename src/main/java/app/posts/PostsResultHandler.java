/*
 * Consumes the outcomes of three post queries for PostsFragment: paging further, the first load,
 * and a pull-to-refresh, each with a success branch and an error branch picked by mode. Success
 * branches hand the query documents to fragment.collectPosts with two pooled buffers, merge the
 * gathered posts into the adapter's differ list under a 500-post cap, record their ids in
 * loadedUids, and update the paging cursor lastSnapshot and hasMore. Every branch clears the
 * fragment's matching busy flag (loadingMore, initialLoading or refreshing). The buffers come from
 * fragment.reusableBuffers and go back through releaseList and releaseSet in the error branches
 * and the finally blocks.
 */
package app.posts;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.functions.Consumer;
import pool.CollectionReleaser;

/**
 * mode picks the branch: 0 and 1 for paging, 2 and 3 for the first load, 4 and any other value for
 * refresh. The even one of each pair takes a QuerySnapshot and the odd one, or default, takes a
 * Throwable.
 */
public final class PostsResultHandler implements Consumer<Object> {

    public final int mode;
    public final PostsFragment fragment;
    /**
     * Pooled list the success branches fill with one result's posts; it is released to
     * reusableBuffers, so nothing may hold it after accept returns.
     */
    public final ArrayList items;
    /**
     * Pooled set of the post ids gathered alongside items; trimmed posts lose their ids here, so
     * only kept posts reach loadedUids.
     */
    public final HashSet seenIds;

    public PostsResultHandler(PostsFragment fragment, ArrayList items, HashSet seenIds, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
        this.seenIds = seenIds;
    }

    /**
     * result is cast without checks, so the caller must pass a QuerySnapshot for modes 0, 2 and 4
     * and a Throwable otherwise, or a ClassCastException escapes the branch.
     */
    @Override public void accept(Object result) {
        switch (this.mode) {
            // Paging success: appends the new page after the posts already shown.
            case 0: {
                PostsFragment fragment = this.fragment;
                QuerySnapshot llSnapshot = (QuerySnapshot) result;
                // If the fragment can no longer take results, only loadingMore is cleared and the
                // page is discarded.
                if (!fragment.isReadyToLoad()) {
                    fragment.loadingMore.set(false);
                    return;
                }

                ArrayList llItems = this.items;
                HashSet llSeenIds = this.seenIds;
                CollectionReleaser buffers = fragment.reusableBuffers;

                try {
                    // A null or empty page ends paging until the first-load branch sets hasMore
                    // again.
                    if (llSnapshot == null || llSnapshot.isEmpty()) {
                        fragment.hasMore = false;
                        fragment.loadingMore.set(false);
                        return;
                    }

                    List<DocumentSnapshot> documents = llSnapshot.getDocuments();
                    fragment.collectPosts(documents, llItems, llSeenIds, true);
                    // At most 500 shown: posts past it are dropped and stay unseen, so paging after a
                    // trim brings them.
                    int room = Math.max(0, 500 - fragment.adapter.differ.getCurrentList().size());
                    while (llItems.size() > room) llSeenIds.remove(((com.chat.saudidating.Posts.PostsClass) llItems.remove(llItems.size() - 1)).getPostUid());

                    // With 495 posts shown, room is 5, so a page of 8 loses its last 3; at 500 or
                    // more shown, room is 0, the whole page is dropped and this block is skipped.
                    if (!llItems.isEmpty()) {
                        // A new list is built rather than changing the current one, so the differ
                        // compares two distinct lists.
                        ArrayList mergedItems = new ArrayList<>(fragment.adapter.differ.getCurrentList().size() + llItems.size());

                        mergedItems.addAll(fragment.adapter.differ.getCurrentList());
                        mergedItems.addAll(llItems);

                        // Only ids of posts that survived the trim are recorded, keeping
                        // loadedUids in step with the posts appended.
                        fragment.loadedUids.addAll(llSeenIds);

                        fragment.adapter.differ.submitList(mergedItems, null);
                    }

                    if (!documents.isEmpty()) {
                        fragment.lastSnapshot = documents.get(documents.size() - 1);
                    }

                    // More pages only while the page came back full and the cap is not reached
                    fragment.hasMore = llSnapshot.size() == 8
                            && fragment.loadedUids.size() < 500;

                    fragment.loadingMore.set(false);
                } catch (Exception e) {
                    fragment.loadingMore.set(false);
                    fragment.showError("Load more error: " + e.getMessage());
                } finally {
                    // Released in finally, so the buffers return on success, on an empty page and
                    // on an exception alike.
                    buffers.releaseList(llItems);
                    buffers.releaseSet(llSeenIds);
                }
                break;
            }

            // Paging failure: the message appears only while the fragment is ready, but the flag
            // and buffers are reset in any case.
            case 1: {
                PostsFragment fragment = this.fragment;
                Throwable error = (Throwable) result;
                if (fragment.isReadyToLoad()) {
                    fragment.showError("Failed to load more posts: " + error.getMessage());
                }
                fragment.loadingMore.set(false);
                CollectionReleaser buffers = fragment.reusableBuffers;
                buffers.releaseList(this.items);
                buffers.releaseSet(this.seenIds);
                break;
            }

            // First load success: replaces the whole list and restarts the paging state.
            case 2: {
                ArrayList llItems = this.items;
                HashSet llSeenIds = this.seenIds;
                PostsFragment fragment = this.fragment;
                QuerySnapshot llSnapshot = (QuerySnapshot) result;
                CollectionReleaser buffers = fragment.reusableBuffers;

                // When not ready, the spinner (if the view still exists) and flag are reset and the
                // snapshot is ignored.
                if (!fragment.isReadyToLoad()) {
                    fragment.initialLoading.set(false);
                    if (fragment.binding != null) ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    return;
                }

                try {
                    // Paging state is reset before the snapshot is read, so an empty result leaves
                    // no stale cursor or ids.
                    fragment.loadedUids.clear();
                    fragment.lastSnapshot = null;
                    fragment.hasMore = true;

                    // An empty feed submits an empty list, clearing any posts shown before, and
                    // stops paging.
                    if (llSnapshot == null || llSnapshot.isEmpty()) {
                        fragment.hasMore = false;
                        fragment.initialLoading.set(false);

                        ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);

                        PostsAdapter adapter = fragment.adapter;
                        ArrayList emptyItems = new ArrayList<>();
                        adapter.differ.submitList(emptyItems, null);
                        return;
                    }

                    List<DocumentSnapshot> documents = llSnapshot.getDocuments();

                    // Here collectPosts gets false as its last argument and nothing is trimmed
                    // afterwards, so the first page is taken whole.
                    fragment.collectPosts(documents, llItems, llSeenIds, false);

                    // The newest post time comes from the first document only when none is known
                    // yet, and is saved in posts_prefs as seconds under latest_ts; a missing or
                    // zero time is ignored.
                    if (fragment.latestTimestamp == null && !documents.isEmpty()) {
                        DocumentSnapshot first = documents.get(0);
                        if (first != null) {
                            Timestamp ts = first.getTimestamp("post_date");
                            if (ts != null && ts.getSeconds() > 0L) {
                                fragment.latestTimestamp = ts;

                                // Preferences are written only while the fragment still has a
                                // context; apply saves them in the background.
                                if (fragment.getContext() != null) {
                                    fragment.getContext()
                                            .getSharedPreferences("posts_prefs", Context.MODE_PRIVATE)
                                            .edit()
                                            .putLong("latest_ts", ts.getSeconds())
                                            .apply();
                                }
                            }
                        }
                    }

                    if (!documents.isEmpty()) {
                        fragment.lastSnapshot = documents.get(documents.size() - 1);
                    }

                    // A full page of 8 suggests there are more posts: 8 documents keep hasMore
                    // true, and 3 set it false.
                    fragment.hasMore = llSnapshot.size() == 8;

                    fragment.loadedUids.addAll(llSeenIds);
                    fragment.initialLoading.set(false);

                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);

                    PostsAdapter adapter = fragment.adapter;
                    // The buffer is copied because llItems goes back to the pool in finally, while
                    // the differ keeps the list it is given.
                    ArrayList loadedItems = new ArrayList<>(llItems);
                    // Passed to submitList as its commit callback, with code 0 here and 1 in the
                    // refresh branch.
                    PageQueryListener listener = new PageQueryListener(fragment, 0);
                    adapter.differ.submitList(loadedItems, listener);

                } catch (Exception e) {
                    fragment.initialLoading.set(false);
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                    fragment.showError("Process error: " + e.getMessage());
                } finally {
                    buffers.releaseList(llItems);
                    buffers.releaseSet(llSeenIds);
                }
                break;
            }

            // First load failure: the error and the spinner reset happen only while the fragment
            // is ready; the flag and buffers are reset regardless.
            case 3: {
                PostsFragment fragment = this.fragment;
                Throwable error = (Throwable) result;
                if (fragment.isReadyToLoad()) {
                    fragment.showError("Failed to load posts: " + error.getMessage());
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                }
                fragment.initialLoading.set(false);
                CollectionReleaser buffers = fragment.reusableBuffers;
                buffers.releaseList(this.items);
                buffers.releaseSet(this.seenIds);
                break;
            }

            // Refresh success: puts newly found posts at the top and keeps as many older ones
            // below them as the cap allows.
            case 4: {
                ArrayList llItems = this.items;
                HashSet llSeenIds = this.seenIds;
                PostsFragment fragment = this.fragment;
                QuerySnapshot llSnapshot = (QuerySnapshot) result;
                CollectionReleaser buffers = fragment.reusableBuffers;

                // When not ready, only refreshing is cleared and the snapshot is dropped.
                if (fragment.isReadyToLoad()) {
                    try {
                        if (llSnapshot != null && !llSnapshot.isEmpty()) {
                            List<DocumentSnapshot> userDocs = llSnapshot.getDocuments();

                            // The first document's post_date replaces latestTimestamp only when it
                            // is later than the stored one, or none is stored, so this branch
                            // never moves the saved time backwards.
                            DocumentSnapshot firstDoc = userDocs.get(0);
                            if (firstDoc != null) {
                                Timestamp ts = firstDoc.getTimestamp("post_date");

                                if (ts != null && ts.getSeconds() > 0L) {
                                    if (fragment.latestTimestamp == null || ts.compareTo(fragment.latestTimestamp) > 0) {
                                        fragment.latestTimestamp = ts;

                                        if (fragment.getContext() != null) {
                                            fragment.getContext()
                                                    .getSharedPreferences("posts_prefs", Context.MODE_PRIVATE)
                                                    .edit()
                                                    .putLong("latest_ts", ts.getSeconds())
                                                    .apply();
                                        }
                                    }
                                }
                            }

                            fragment.collectPosts(userDocs, llItems, llSeenIds, true);

                            if (!llItems.isEmpty()) {
                                // With 10 new posts and 495 shown, spaceLeft is 490, so the first
                                // 490 old posts follow the new ones and the list holds 500; the
                                // last 5 old posts fall off.
                                int maxCap = 500;

                                int visCount = llItems.size();
                                int maxLoad = fragment.adapter.differ.getCurrentList().size();

                                // New posts first, then as many old ones as still fit under the cap
                                ArrayList mergedItems = new ArrayList<>(Math.min(maxLoad + visCount, maxCap));
                                mergedItems.addAll(llItems);

                                // If the new posts alone reach 500, spaceLeft is zero or negative
                                // and no old posts are carried.
                                int spaceLeft = maxCap - visCount;
                                if (spaceLeft > 0 && maxLoad > 0) {
                                    int carry = Math.min(maxLoad, spaceLeft);
                                    mergedItems.addAll(fragment.adapter.differ.getCurrentList().subList(0, carry));
                                }

                                fragment.loadedUids.addAll(llSeenIds);

                                PostsAdapter adapter = fragment.adapter;
                                PageQueryListener listener = new PageQueryListener(fragment, 1);

                                adapter.differ.submitList(mergedItems, listener);
                            }
                        }

                        ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                        fragment.refreshing.set(false);

                        // The list fades from 70% to full opacity over 300 ms, even when no new
                        // posts were found.
                        RecyclerView recycler = (RecyclerView) fragment.binding.recyclerView;

                        recycler.setAlpha(0.7f);
                        recycler.animate()
                                .alpha(1.0f)
                                .setDuration(300)
                                .start();

                    } catch (Exception e) {
                        fragment.refreshing.set(false);
                        ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);

                        fragment.showError("Refresh error: " + e.getMessage());
                    } finally {
                        buffers.releaseList(llItems);
                        buffers.releaseSet(llSeenIds);
                    }
                } else {
                    fragment.refreshing.set(false);
                }
                break;
            }

            // Refresh failure, also reached by any mode other than 0 to 4.
            default: {
                PostsFragment fragment = this.fragment;
                Throwable error = (Throwable) result;

                if (fragment.isReadyToLoad()) {
                    fragment.showError("Failed to refresh posts: " + error.getMessage());
                    ((SwipeRefreshLayout) fragment.binding.swipeRefresh).setRefreshing(false);
                }

                fragment.refreshing.set(false);

                CollectionReleaser buffers = fragment.reusableBuffers;
                buffers.releaseList(this.items);
                buffers.releaseSet(this.seenIds);
                break;
            }
        }
    }
}
