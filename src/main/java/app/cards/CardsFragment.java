/*
 * Runs the swipe-cards screen. onViewCreated resets the deck, sets up the on-device swiped set,
 * the billing check and the adapter, then starts CardsAction modes 0 and 1. onQueryResult appends
 * loaded users, and index and the layout's topPosition are reset together. A card leaving the
 * stack ends in onCardSwiped, where a pass or a like becomes a batched write through commit and
 * BatchRunnable, and advance starts another load once the deck runs out. loadState is shared with
 * the async listeners, and onDestroyView sets it to 3 so that late callbacks can tell the view is
 * gone.
 */
package app.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.Users.UsersClass;
import com.chat.saudidating.java.cards.CardsLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.SwipeAnimation;
import app.swipe.SwipeDirection;
import app.util.BatchConsumer;

/**
 * The swipe-cards tab. STRINGS names the collections by role: 0 the users; under a user 1 the users
 * they liked, 2 the users they passed, 3 the users who liked them, 4 their matches; 5 the log of like
 * events (5/likes/5/{id}).
 */
public final class CardsFragment extends Fragment {

    public static final String[] STRINGS = {"users", "liked", "noped", "likes", "matches", "notifications"};
    /**
     * Shared by the listeners that post CardsAction 2 back to the main thread once the swiped set
     * has been read.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Null when no one is signed in, and isCurrent then reports false.
     */
    public String uid;
    // 0 idle, 1 loading users, 2 loaded (may load more), 3 shut down: no writes
    public final AtomicInteger loadState = new AtomicInteger();
    // ProfileSnapshotListener clears it; nothing reads it.
    public final AtomicInteger pending = new AtomicInteger();
    /**
     * The adapter holds this same list. onQueryResult only appends to it, and onViewCreated and
     * reloadPreferences empty it.
     */
    public final List<UsersClass> users = new ArrayList<>();
    // position in users of the card on top
    public int index;
    public CardsBinding binding;
    public CardsLayout cardsLayout;
    public SwipeAnimation leftAnim, rightAnim, topAnim, swipeAnimator;
    public SwipeLimiter swipeLimiter;
    public final MapPool mapPool = new MapPool();
    public MessageCache messageCache;
    public RequestManager imageLoader;
    public CardAdapter adapter;
    public String showLocation, locationField, genderFilter, userName, userThumb;
    public boolean filterByLocation, filterByGender, needsGenderUpdate;
    public Query userQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new CardsBinding(inflater.inflate(R.layout.cards_fragment, container, false));
        return binding.root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so a recreated view starts again from an
        // empty deck, index 0 and the idle state.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        uid = user != null ? user.getUid() : null;
        users.clear();
        index = 0;
        loadState.set(0);
        imageLoader = Glide.with(this);
        messageCache = new MessageCache(requireContext(), uid);
        swipeLimiter = new SwipeLimiter(requireContext());
        adapter = new CardAdapter(users, imageLoader);
        binding.cardsList.setAdapter(adapter);
        // Within this class, mode 1 is the load that reloadPreferences repeats after clearing the
        // deck, while mode 0 runs only here.
        new CardsAction(this, 0).run();
        new CardsAction(this, 1).run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // swipeLimiter already exists here, because onViewCreated runs before the first onResume.
        swipeLimiter.start();
    }

    @Override
    public void onDestroyView() {
        // This is set before binding is nulled, so callbacks still in flight see state 3.
        // BatchFailureListener then shows nothing, and isCurrent turns false.
        loadState.set(3);
        binding.rippleView.animating = false;
        swipeLimiter.client.endConnection();
        // isReady, swipe, showEmptyState and onBatchError all test for a null binding to know that
        // the view is gone.
        binding = null;
        super.onDestroyView();
    }

    /**
     * Clears users, index and the layout's topPosition together so they keep pointing at the same
     * card, then returns to the idle state before mode 1 runs again.
     */
    public static void reloadPreferences(CardsFragment f) {
        f.users.clear();
        f.index = 0;
        // cardsLayout and adapter are checked for null because this can be called when the view
        // has not been set up.
        if (f.cardsLayout != null) f.cardsLayout.state.topPosition = 0;
        if (f.adapter != null) f.adapter.notifyDataSetChanged();
        f.loadState.set(0);
        new CardsAction(f, 1).run();
    }

    public boolean isReady() {
        return binding != null && isAdded();
    }

    public boolean isCurrent() {
        return uid != null && isAdded() && loadState.get() != 3;
    }

    public boolean isSwiping() {
        // Any status other than 0 means the stack is in the middle of moving a card.
        return cardsLayout != null && cardsLayout.state.status != 0;
    }

    /**
     * Left takes leftAnim, Right takes rightAnim, and every other direction takes topAnim.
     */
    public void swipe(SwipeDirection dir) {
        if (binding == null) return;
        cardsLayout.swipeAnimator = dir == SwipeDirection.Left ? leftAnim : dir == SwipeDirection.Right ? rightAnim : topAnim;
        // Scrolling to one past the current top is what makes the stack animate the top card out
        // with the chosen animation.
        binding.cardsList.smoothScrollToPosition(cardsLayout.state.topPosition + 1);
    }

    /** A card has left the stack, by a button or a drag. */
    public void onCardSwiped(SwipeDirection dir, int position) {
        // A super like is written before its card leaves (CardsAction 4), so Top writes nothing.
        if (position >= users.size() || dir == SwipeDirection.Top) return;
        String other = users.get(position).getUser_uid();
        // Every direction other than Right and Top is treated as a pass.
        if (dir == SwipeDirection.Right) {
            like(other, false);
        } else {
            // The pass is recorded on the device before the write, so this user stays off the
            // cards even if the batch fails. CardsAction 3 is handed over as the batch's success
            // step.
            messageCache.entries.add(other);
            messageCache.persist();
            commit(new UserBatchWriter(this, other, 0), new CardsAction(this, 3));
        }
    }

    public void like(String otherUid, boolean superLike) {
        // Looks up the liked user's name and thumb in the loaded deck. A uid that is not in the
        // deck leaves both null, and with duplicates the last match wins.
        String name = null, thumb = null;
        for (UsersClass u : users) {
            if (otherUid.equals(u.getUser_uid())) {
                name = u.getUser_name();
                thumb = u.getUser_thumb();
            }
        }
        // LikeBatchWriter gets my own name and photo plus both uids. DataTask carries the other
        // side's name, thumb and super-like flag into the step that follows the write.
        commit(new LikeBatchWriter(this, userName, userThumb, uid, otherUid), new DataTask(this, otherUid, name, thumb, superLike));
    }

    /**
     * index moves independently of the stack. For example, with 3 users the third call makes index
     * 3, which is at least size 3, so modes 6 and 2 start.
     */
    public void advance() {
        index++;
        // The last card is gone: look for more people, or show the empty state.
        if (index >= users.size()) {
            new CardsAction(this, 6).run();
            new CardsAction(this, 2).run();
        }
    }

    /**
     * Takes the other user's display fields so that ProfileSnapshotListener mode 0 has them when
     * the likes document is read.
     */
    public void recordAction(String otherUid, String otherName, String otherThumb) {
        messageCache.entries.add(otherUid);
        messageCache.persist();
        // Their like of me sits in my likes: then this like makes a match.
        userCollection(uid, STRINGS[3]).document(otherUid).get()
                .addOnSuccessListener(new ProfileSnapshotListener(this, otherUid, otherName, otherThumb, 0));
    }

    public void startMatchFlow(String otherUid, String otherName, String otherThumb) {
        // My own name and photo go into their copy of the match.
        db.collection(STRINGS[0]).document(uid).get()
                .addOnSuccessListener(new ProfileSnapshotListener(this, otherUid, otherName, otherThumb, 1));
    }

    /**
     * Every card write goes through BatchRunnable mode 0. A failure's retry, built in
     * BatchFailureListener, rebuilds the write through mode 1 with the same writer and success
     * step.
     */
    public void commit(BatchConsumer writer, Runnable onSuccess) {
        new BatchRunnable(this, writer, onSuccess, 0).run();
    }

    /**
     * Without a view the retry is dropped and only a toast appears. With a view, the snackbar's
     * action runs the given Runnable again.
     */
    public void onBatchError(String message, Runnable retry) {
        if (binding == null) {
            showError(message);
            return;
        }
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).setAction(R.string.cards_retry, v -> retry.run()).show();
    }

    public void showError(String message) {
        Context context = getContext();
        // getContext is null once the fragment is detached, and then no toast is shown.
        if (context != null) Toast.makeText(context, "Error: " + message, Toast.LENGTH_SHORT).show();
    }

    public void showUpgrade() {
        // requireContext throws if the fragment is not attached.
        startActivity(new Intent(requireContext(), SubscriptionActivity.class));
    }

    public void showEmptyState() {
        if (binding == null) return;
        binding.rippleView.setVisibility(View.VISIBLE);
        binding.cardImage.setVisibility(View.VISIBLE);
    }

    /**
     * userQuery must already be set. Both outcomes go to mode-1 listeners, and the failure message
     * is fixed here.
     */
    public void loadCards() {
        userQuery.get()
                .addOnSuccessListener(new SuccessListener(this, new ProfileLoader(this, 1), 1))
                .addOnFailureListener(new FailureListener(this, "Failed to load users", 1));
    }

    public void onQueryResult(QuerySnapshot snap) {
        // Skips me, anyone in the swiped set and anyone already on the deck. For example, 10
        // documents with 1 being me and 3 swiped add 6 rows starting at position start.
        int start = users.size();
        for (DocumentSnapshot d : snap.getDocuments()) {
            String id = d.getId();
            if (id.equals(uid) || messageCache.entries.contains(id) || shown(id)) continue;
            UsersClass u = d.toObject(UsersClass.class);
            u.setUser_uid(id);
            users.add(u);
        }
        // When nothing new was added the count is 0, and the notify call changes nothing.
        adapter.notifyItemRangeInserted(start, users.size() - start);
        loadState.set(2);
        // Checks whether any unseen card remains. For example, with index 5 and size 5 after a
        // page that added no one, the empty state shows.
        if (index >= users.size()) {
            showEmptyState();
        } else if (binding != null) {
            // The ripple rests behind the cards while there are any.
            binding.rippleView.setVisibility(View.INVISIBLE);
            binding.cardImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A linear scan of the deck, run once for every document in a page.
     */
    public boolean shown(String id) {
        for (UsersClass u : users) if (id.equals(u.getUser_uid())) return true;
        return false;
    }

    /**
     * Builds the path users/{uid}/{sub}, where sub is one of the STRINGS entries.
     */
    public CollectionReference userCollection(String uid, String sub) {
        return db.collection(STRINGS[0]).document(uid).collection(sub);
    }

    /**
     * The map comes from mapPool and must be handed back through releaseMap once it has been set
     * into a batch, as ProfileBatchWriter does in its finally block.
     */
    public HashMap<String, Object> likeData(String timeKey, String k1, String v1, String k2, String v2) {
        HashMap<String, Object> m = mapPool.obtain();
        m.put(timeKey, Timestamp.now());
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    public void releaseMap(HashMap<String, Object> m) {
        mapPool.release(m);
    }
}
