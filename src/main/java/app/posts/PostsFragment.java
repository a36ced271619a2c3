/*
 * Shows a paged feed of posts from Firestore in a RecyclerView, with pull-to-refresh, paging
 * driven by scrolling, a menu item that opens the submit screen, and trimming under memory
 * pressure. onCreateView builds the binding by hand, and onViewCreated sets up the list, caches
 * and image loader, then starts the first fetch through thumbnailCache.fetchPosts, whose results
 * reach PostsResultHandler on the main thread. Three AtomicBooleans, initialLoading, refreshing
 * and loadingMore, gate the first load, refresh and load. Each fetch borrows an ArrayList and a
 * HashSet from the pools in reusableBuffers, and onDestroyView clears flags, pools, subscriptions
 * and references.
 */
package app.posts;

import com.google.firebase.auth.FirebaseUser;

import cache.BufferPool;
import cache.VisibilityTracker;

import clicks.ViewClickHandler;

import databinding.PostsBinding;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import executor.PromoBanner;
import executor.PromoManager;
import executor.PromoManagerHolder;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.saudidating.Posts.PostsClass;
import com.chat.saudidating.Posts.SubmitActivity;
import com.chat.saudidating.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.core.view.MenuProvider;

import com.google.firebase.Timestamp;

import pool.CollectionReleaser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import scroll.ScrollHandler;

import androidx.core.util.Supplier;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MenuProvider supplies the toolbar menu; ComponentCallbacks2 lets onTrimMemory arrive once
 * onViewCreated registers this fragment on the application context.
 */
public class PostsFragment extends Fragment
        implements MenuProvider, ComponentCallbacks2 {
    /**
     * Set true in onViewCreated and onResume and false only in onDestroyView, so onPause leaves it
     * set; isReadyToLoad requires it.
     */
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Set true while the first page is being fetched. The adapter gets this same instance, and
     * refresh and load refuse to start while it is set.
     */
    public final AtomicBoolean initialLoading = new AtomicBoolean(false);
    /**
     * Claimed with getAndSet in load; in the shown code it is released on load's own early exits,
     * by the cursor re-read listener and in onDestroyView.
     */
    public final AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * Claimed with getAndSet in refresh, so only one refresh runs at a time.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Ids of posts already placed in the list; collectPosts skips them when asked, and a COMPLETE
     * trim removes the ids of the rows it drops.
     */
    public final HashSet loadedUids = new HashSet<>();
    /**
     * Holds two BufferPools, listPool of ArrayLists and setPool of HashSets, sized in
     * onViewCreated and borrowed from once per fetch.
     */
    public final CollectionReleaser reusableBuffers = new CollectionReleaser();
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * load returns at once while this is false; a trim that shortens the list sets it back to true
     * so paging can continue.
     */
    public boolean hasMore = true;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public PostsBinding binding;
    public FirebaseFirestore firestore;
    public String userUid;
    /**
     * Restored in onViewCreated from the "latest_ts" preference, read as seconds; refresh passes
     * it to fetchPosts as the time bound.
     */
    public Timestamp latestTimestamp;
    public PostCache postCache;
    public LikeStore likeStore;
    /**
     * Cursor that load falls back to when the adapter shows no rows.
     */
    public DocumentSnapshot lastSnapshot;
    public ImageLoader imageLoader;
    public ThumbnailCache thumbnailCache;
    public PostsAdapter adapter;
    public ActivityResultLauncher<Intent> submitLauncher;

    public final void showError(String msg) {
        if ( getContext() == null) return;
        Toast.makeText(getContext(), "Error: " + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * All three must hold: the fragment is resumed, attached, and still has a view binding.
     */
    public final boolean isReadyToLoad() {
        return resumed.get() && isAdded() && binding != null;
    }

    @Override
    public final void onPrepareMenu(Menu menu) { }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuCamera) {
            if (submitLauncher != null && getContext() != null) {
                submitLauncher.launch(
                        new Intent(requireContext(), SubmitActivity.class));
            }
            // The camera item counts as handled even when the launcher or context is missing and
            // nothing opens.
            return true;
        }
        return false;
    }

    @Override
    public final void onMenuClosed(Menu menu) { }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater inflater) {
          inflater.inflate(R.menu.menu_post_bar, menu);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Each required view is looked up in turn; the first one missing decides which id is
        // reported in the exception.
        View rootView = inflater.inflate(R.layout.app_posts_layout, container, false);
        int id;
        FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.frame);
        if (frame != null) {
            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            if (fab != null) {
                LinearLayout root = (LinearLayout) rootView;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
                if (swipeRefresh != null) {
                    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                    if (recyclerView != null) {
                        TextView summaryDe = (TextView) rootView.findViewById(R.id.summary_de);
                        if (summaryDe != null) {
                            // summary_de must exist for the layout to be accepted, but it is not
                            // kept in the binding.
                            this.binding = new PostsBinding(root, frame, fab, swipeRefresh, recyclerView);
                            return root;
                        }
                        id = R.id.summary_de;
                    } else {
                        id = R.id.recyclerView;
                    }
                } else {
                    id = R.id.swipeRefresh;
                }
            } else {
                id = R.id.fab;
            }
        } else {
            id = R.id.frame;
        }

        // For example, if frame, fab and swipeRefresh are found but recyclerView is not, id is
        // R.id.recyclerView and the message ends with that view's resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: "
                .concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        // Flags are cleared first so that checks on resumed, initialLoading and refreshing see a
        // dead view from here on.
        resumed.set(false);
        initialLoading.set(false);
        loadingMore.set(false);
        refreshing.set(false);

        // Empty both buffer pools.
        BufferPool listPool = (BufferPool) reusableBuffers.listPool;
        // Each slot is set to null as size drops, so the pool stops holding the objects; with size
        // 3 the loop clears items[2], items[1], then items[0].
        while (listPool.size > 0) {
            listPool.size--;
            ((Object[]) listPool.items)[listPool.size] = null;
        }
        BufferPool setPool = (BufferPool) reusableBuffers.setPool;
        while (setPool.size > 0) {
            setPool.size--;
            ((Object[]) setPool.items)[setPool.size] = null;
        }
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so trim callbacks stop once the view is
        // gone.
        if (getContext() != null) getContext().getApplicationContext().unregisterComponentCallbacks(this);

        // The adapter and scroll listeners are detached before the binding is dropped, so the
        // RecyclerView keeps no link back to this fragment.
        if (binding != null) {
            ((RecyclerView) binding.recyclerView).animate().cancel();
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            binding = null;
        }
        // clear disposes every pending fetch subscription but keeps the container usable, so a
        // recreated view can add new ones.
        disposables.clear();

        submitLauncher = null;

        // Clear all injected/helper dependencies
        adapter = null;
        likeStore = null;
        imageLoader = null;
        thumbnailCache = null;
        postCache = null;
        lastSnapshot = null;
        // Emptied so a recreated view does not skip posts it has never shown.
        loadedUids.clear();
    }

    // ── LIFECYCLE ────────────────────────────────────────────────────────────

    @Override
    public final void onPause() {
        super.onPause();
        // Only image requests and the tracker pause here; resumed stays true until onDestroyView.
        if (imageLoader != null) imageLoader.requestManager.pauseRequests();
        VisibilityTracker.INSTANCE.setActive(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed.set(true);
        if (imageLoader != null) imageLoader.requestManager.resumeRequests();

        // The promo state is refreshed before it is read below.
        PromoManagerHolder.manager.refresh(requireContext(), firestore, userUid, null);
        PromoManager pm = PromoManagerHolder.manager;

        if (!pm.isHidden() && !pm.isSuppressed()) {
            boolean showBanner;
            // In reduced mode nextInt(2) returns 0 about half the time; nextInt(1) always returns
            // 0, so otherwise the banner shows whenever the promo is neither hidden nor
            // suppressed.
            if (pm.isReduced()) showBanner = ThreadLocalRandom.current().nextInt(2) == 0;
            else showBanner = ThreadLocalRandom.current().nextInt(1) == 0;
            if (showBanner) PromoBanner.show(requireActivity(), (FrameLayout) binding.frame);
        }

        VisibilityTracker.INSTANCE.setActive(true);
    }

    @Override
    public final void onTrimMemory(int level) {
        // RUNNING_LOW: like-status cache, thumbnail cache and buffer pools.
        // Higher levels trim the adapter data and then flush Glide.
        if ( level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            if (postCache != null) {
                postCache.statusCache.evictAll();
                postCache.pendingRequests.clear();
            }
            if (thumbnailCache != null) thumbnailCache.thumbnails.evictAll();

            // Drop pooled ArrayLists + HashSets.
            BufferPool listPool = (BufferPool) reusableBuffers.listPool;
            while (listPool.size > 0) {
                listPool.size--;
                ((Object[]) listPool.items)[listPool.size] = null;
            }
            BufferPool setPool = (BufferPool) reusableBuffers.setPool;
            while (setPool.size > 0) {
                setPool.size--;
                ((Object[]) setPool.items)[setPool.size] = null;
            }
        }

        if ( level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                // Example: with 300 rows, rows 250 to 299 are dropped, and each one's uid is
                // removed from loadedUids, statusCache, pendingRequests and thumbnails before the
                // list is cut.
                List currentAdapter = adapter.differ.getCurrentList();
                if (currentAdapter.size() > 250) {
                    // Prune the caches for the posts being dropped
                    for ( int i = 250; i < currentAdapter.size(); i++) {
                        final PostsClass value = (PostsClass) currentAdapter.get(i);
                        if (value == null) continue;
                        loadedUids.remove(value.getPostUid());
                        String postUid = value.getPostUid();
                        postCache.statusCache.remove(postUid);
                        postCache.pendingRequests.remove(postUid);
                        String thumbnailKey = value.getPostUid();
                        if (thumbnailKey != null) thumbnailCache.thumbnails.remove(thumbnailKey);
                    }
                    // subList is a view of the current list, so it is copied into a new ArrayList
                    // before being submitted; load later pages on from the last kept row.
                    adapter.differ.submitList(
                             new ArrayList(currentAdapter.subList(0, 250)), null);
                    hasMore = true;
                }
                if (getContext() != null) {
                    // At COMPLETE, Glide is asked to trim at the MODERATE level rather than at the
                    // level received.
                    Glide.get(getContext()).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
                }
            } else if (getContext() != null) {
                // Levels from MODERATE up to just below COMPLETE are passed to Glide unchanged.
                Glide.get(getContext()).trimMemory(level);
            }
        }
    }

    // ── SETUP ────────────────────────────────────────────────────────────────

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed.set(true);
        // A Fragment gets no onTrimMemory of its own; registered for as long as the view lives.
        requireContext().getApplicationContext().registerComponentCallbacks(this);

        // ── Pool capacity based on device RAM
        // The set pool always gets half the capacity of the list pool.
        int poolCapacity = 4;    // default (1–2 GB or unknown)
        int setCapacity = 2;

        Context context = getContext();
        if ( context != null) {
            ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo =
                        new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                // Shifting by 20 divides bytes by 1,048,576; for example 3,221,225,472 bytes gives
                // 3072 MB, which selects capacities 6 and 3.
                long totalRamMb = memInfo.totalMem >> 20;   // total device RAM in MB

                if ( totalRamMb <= 1024L) {
                    // Low-end: ≤1 GB
                    poolCapacity = 2;
                    setCapacity = 1;
                } else if ( totalRamMb <= 2048L) {
                    // Mid-end: 1–2 GB
                    poolCapacity = 4;
                    setCapacity = 2;
                } else {
                    // High-end: >2 GB
                    poolCapacity = 6;
                    setCapacity = 3;
                }
            }
        }
        ((BufferPool) reusableBuffers.listPool).setCapacity(poolCapacity);
        BufferPool setPool = (BufferPool) reusableBuffers.setPool;
        setPool.setCapacity(setCapacity); // sets only need half
        // ── RecyclerView setup ───────────────────────────────────────────────
        LinearLayoutManager lm = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        // Five rows are prefetched ahead of scrolling, and children go back to the pool when the
        // RecyclerView is detached.
        lm.setInitialPrefetchItemCount(5);
        lm.setRecycleChildrenOnDetach(true);
        ((RecyclerView) binding.recyclerView).setLayoutManager(lm);

        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(20);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);

        ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);
        ((RecyclerView) binding.recyclerView).setItemAnimator(new DefaultItemAnimator());
        // Up to 20 recycled views of view type 0 are kept, alongside the cache of 20 attached
        // offscreen views set above.
        viewPool.setMaxRecycledViews(0, 20);

        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new PostsRefreshCallback(this));
        ((FloatingActionButton) binding.fab).setOnClickListener(new ViewClickHandler(this, 4));
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new ScrollHandler(this, 14));

        // Bound to the view's lifecycle, so the menu is removed when the view is destroyed.
        if (getActivity() != null) requireActivity().addMenuProvider(this, getViewLifecycleOwner());

        // Registration here is allowed because onViewCreated runs before the fragment reaches
        // STARTED; the result goes to a PostsRefreshCallback.
        submitLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new PostsRefreshCallback(this));

        // ── Firebase instances
        firestore = FirebaseFirestore.getInstance();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // userUid is null when no user is signed in, and PostCache and LikeStore are built with
        // that null.
        userUid = currentUser != null ? currentUser.getUid() : null;

        // Restore latest timestamp from last session (null = first run)
        if (latestTimestamp == null && getContext() != null) {
            // A stored 0, or no value at all, leaves latestTimestamp null; any positive value
            // becomes a Timestamp with those seconds and zero nanos.
            long saved = getContext().getSharedPreferences(
                            "posts_prefs", Context.MODE_PRIVATE)
                    .getLong("latest_ts", 0L);
            if (saved > 0L) {
                latestTimestamp = new Timestamp(saved, 0);
            }
        }

        thumbnailCache = new ThumbnailCache(firestore);
        postCache = new PostCache(firestore, userUid);

        if (getContext() != null) {
            likeStore = new LikeStore(getContext(), userUid);
            // Glide.with(this) ties image requests to this fragment's lifecycle, and onPause and
            // onResume pause and resume them.
            RequestManager requestManager = Glide.with(this);
            requestManager.setDefaultRequestOptions(ImageLoader.DEFAULT_OPTIONS);
            imageLoader = new ImageLoader(requestManager);
        }

        // The adapter starts empty and shares the same initialLoading instance that guards the
        // first fetch.
        List emptyList = new ArrayList();
        adapter = new PostsAdapter(emptyList, postCache, likeStore, imageLoader,
                initialLoading, new PostsRefreshCallback(this));
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        // Show the spinner before the first load starts
        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
        ((FloatingActionButton) binding.fab).show();

        // ── Load posts
        if (thumbnailCache != null && !initialLoading.get()) {
            initialLoading.set(true);

            // Take an ArrayList and a HashSet from the pools, or create new ones.
            BufferPool listPool = (BufferPool) reusableBuffers.listPool;
            Object pooledList;
            // Pops the top of the pool: with size 2 it takes items[1], nulls that slot and leaves
            // size 1; an empty pool builds a new list through its factory.
            if (listPool.size > 0) {
                int last = listPool.size - 1;
                listPool.size = last;
                Object[] items = (Object[]) listPool.items;
                pooledList = items[last];
                items[last] = null;
            } else {
                pooledList = ((Supplier) listPool.factory).get();
            }
            final ArrayList posts = (ArrayList) pooledList;
            Object pooledSet;
            if (setPool.size > 0) {
                int last = setPool.size - 1;
                setPool.size = last;
                Object[] items = (Object[]) setPool.items;
                pooledSet = items[last];
                items[last] = null;
            } else {
                pooledSet = ((Supplier) setPool.factory).get();
            }
            final HashSet allUids = (HashSet) pooledSet;
            try {
                // The first page is fetched with no timestamp. refresh passes latestTimestamp
                // instead.
                // Registered so that onDestroyView can cancel it. Results arrive on the main thread.
                disposables.add(thumbnailCache.fetchPosts(null, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PostsResultHandler(this, posts, allUids, 2),
                                new PostsResultHandler(this, posts, allUids, 3)));
            } catch (Exception e) {
                // Runs if fetchPosts or subscribe throws at once: both buffers go back to the
                // pools, initialLoading is released so refresh and load can start, and the spinner
                // stops.
                reusableBuffers.releaseList(posts);
                reusableBuffers.releaseSet(allUids);
                initialLoading.set(false);
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            }
        }
    }

    /**
     * Turns each existing document into a PostsClass and adds it to posts and its uid to uids,
     * skipping null or missing documents, failed conversions, empty uids and, when
     * skipAlreadyLoaded is set, ids in loadedUids; two documents with the same uid both reach
     * posts while uids holds the id once.
     */
    public final void collectPosts(List docs,
                                   ArrayList posts,
                                   HashSet uids,
                                   boolean skipAlreadyLoaded) {
        for (DocumentSnapshot doc : (List<DocumentSnapshot>) docs) {
            if (doc == null || !doc.exists()) continue;
            PostsClass post = doc.toObject(PostsClass.class);
            if (post == null)
                continue;
            if (TextUtils.isEmpty(post.getPostUid()))
                continue;

            // loadedUids is only read here and is not updated by this method.
            if (skipAlreadyLoaded && loadedUids.contains(post.getPostUid())) continue;
            posts.add(post);
            uids.add(post.getPostUid());
        }
    }

    // ── SCROLL ───────────────────────────────────────────────────────────────

    public final void refresh() {
        // initialLoading is checked before getAndSet. When a first load is running, the method
        // returns without claiming refreshing.
        if (thumbnailCache == null || initialLoading.get()
                || refreshing.getAndSet(true)) return;

        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);

        // Take an ArrayList and a HashSet from the pools, or create new ones.
        BufferPool listPool = (BufferPool) reusableBuffers.listPool;
        // Same pop as in onViewCreated: take the last pooled list and null its slot, or build one
        // when the pool is empty.
        Object pooledList;
        if (listPool.size > 0) {
            int last = listPool.size - 1;
            listPool.size = last;
            Object[] items = (Object[]) listPool.items;
            pooledList = items[last];
            items[last] = null;
        } else {
            pooledList = ((Supplier) listPool.factory).get();
        }
        final ArrayList posts = (ArrayList) pooledList;
        BufferPool setPool = (BufferPool) reusableBuffers.setPool;
        Object pooledSet;
        if (setPool.size > 0) {
            int last = setPool.size - 1;
            setPool.size = last;
            Object[] items = (Object[]) setPool.items;
            pooledSet = items[last];
            items[last] = null;
        } else {
            pooledSet = ((Supplier) setPool.factory).get();
        }
        final HashSet newUids = (HashSet) pooledSet;

        try {
            // Unlike the first load, this passes latestTimestamp; success and error go to
            // PostsResultHandler kinds 4 and 5.
            disposables.add(thumbnailCache.fetchPosts(null, latestTimestamp)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PostsResultHandler(this, posts, newUids, 4),
                            new PostsResultHandler(this, posts, newUids, 5)));
        } catch (Exception e) {
            // On failure the buffers are returned, refreshing is released and the spinner stops.
            reusableBuffers.releaseList(posts);
            reusableBuffers.releaseSet(newUids);
            refreshing.set(false);
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        }
    }

    /**
     * Fetches the page after the last shown post (modes 0 and 1), up to 500 shown. It leaves the
     * spinner alone, since those modes never turn it off, and waits while a first load or a refresh
     * runs, as both rebuild the list from the one it would extend.
     */
    public final void load() {
        // loadingMore.getAndSet comes last, so the flag is claimed only when every other check has
        // passed.
        if (thumbnailCache == null || !isReadyToLoad() || !hasMore || initialLoading.get()
                || refreshing.get() || loadingMore.getAndSet(true)) return;
        // The last shown row is the cursor, so paging resumes there after a trim shortened the
        // list; lastSnapshot serves when no row is shown.
        List shown = adapter.differ.getCurrentList();
        // thumbnails maps a post uid to its DocumentSnapshot, and the last shown row's snapshot
        // becomes the start-after cursor.
        DocumentSnapshot after = shown.isEmpty() ? null : thumbnailCache.thumbnails.get(
                ((PostsClass) shown.get(shown.size() - 1)).getPostUid());
        if (after == null && !shown.isEmpty()) {
            // A trim evicted the cursor document: read the last shown post again and page from it.
            String uid = ((PostsClass) shown.get(shown.size() - 1)).getPostUid();
            // The listener releases loadingMore before calling load again, so the retry can claim
            // it; if the read fails, paging waits for the next call to load.
            firestore.collection("posts").document(uid).get().addOnCompleteListener(t -> {
                loadingMore.set(false);
                if (t.isSuccessful() && t.getResult().exists() && thumbnailCache != null) {
                    thumbnailCache.thumbnails.put(uid, t.getResult());
                    load();
                }
            });
            return;
        }
        if (after == null) after = lastSnapshot;
        // With no rows and no lastSnapshot there is nothing to page from, so the claim is
        // released.
        if (after == null) {
            loadingMore.set(false);
            return;
        }
        // acquire is used here instead of the pop written out by hand in onViewCreated and
        // refresh.
        ArrayList posts = (ArrayList) ((BufferPool) reusableBuffers.listPool).acquire();
        HashSet uids = (HashSet) ((BufferPool) reusableBuffers.setPool).acquire();
        // Success and error go to PostsResultHandler kinds 0 and 1.
        disposables.add(thumbnailCache.fetchPosts(after, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PostsResultHandler(this, posts, uids, 0),
                        new PostsResultHandler(this, posts, uids, 1)));
    }

    /**
     * Refreshes the like state of the attached post rows that are currently visible.
     */
    public final void refreshVisiblePosts() {
        if (!isReadyToLoad()) return;
        int first, last;
        RecyclerView.LayoutManager lm = ((RecyclerView) binding.recyclerView).getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            first = llm.findFirstVisibleItemPosition();
            last  = llm.findLastVisibleItemPosition();
        } else {
            return;
        }
        // With no visible rows, both positions are NO_POSITION (-1): first is clamped to 0 while
        // last stays -1, so the loop does not run.
        first = Math.max(0, first);
        for ( int i = first; i <= last; i++) {
            RecyclerView.ViewHolder h = ((RecyclerView) binding.recyclerView).findViewHolderForLayoutPosition(i);
            if (!( h instanceof PostViewHolder)) continue;
            PostViewHolder vh = (PostViewHolder)h;
            // Rows that are detached or whose tag is not a PostsClass are skipped.
            if (!h.itemView.isAttachedToWindow()
                    || !( h.itemView.getTag() instanceof PostsClass)) continue;
            vh.refreshLikeState();
        }
    }
}
