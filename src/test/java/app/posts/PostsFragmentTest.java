package app.posts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.PopupMenu;

import com.chat.saudidating.Main.MainActivity;
import com.chat.saudidating.Posts.PostsClass;
import com.chat.saudidating.Posts.SubmitActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.SignedInTest;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The posts tab of MainActivity, signed in as "me", on posts/* in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostsFragmentTest extends SignedInTest {
    /**
     * Epoch seconds, fixed once per class load; every seeded post_date and every latest_ts
     * assertion is derived from it, e.g. post(-2) is stamped NOW + 120.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    ActivityController<MainActivity> main;
    PostsFragment f;

    // pNNN was posted NNN minutes before NOW, so p000 is the newest; negative i are newer than NOW
    static String id(int i) {
        // Negative i gives nNNN and the rest give pNNN, so id(-2) is "n002" and id(7) is "p007";
        // range() and the assertions compare against these strings.
        return i < 0 ? String.format("n%03d", -i) : String.format("p%03d", i);
    }

    void post(int i) {
        // postUid repeats the document id so shown() can name rows; post_date is NOW minus i
        // minutes, so i = 3 gives NOW - 180 and i = -20 gives NOW + 1200.
        db.collection("posts").document(id(i)).set(Map.of("postUid", id(i), "post_text", "text " + i,
                "post_date", new Timestamp(NOW - 60L * i, 0)));
    }

    void posts(int from, int to) {
        // Half-open: posts(0, 20) writes p000 to p019, and posts(-292, 0) writes n292 down to
        // n001.
        for (int i = from; i < to; i++) post(i);
    }

    void like(int i, String user) {
        // The row's count is the number of these like documents, and its heart follows whether one
        // exists for "me": likes from me and u2 show "true/2".
        db.document("posts/" + id(i) + "/likes/" + user).set(Map.of("date", Timestamp.now()));
    }

    void open(int rows) {
        // setup() runs create, start and resume; idling the main looper then lets posted startup
        // work finish before the tab is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().binding.tabLayout.getTabAt(0).select();
        // f is assigned inside the poll because the pager only creates the fragment later. Waiting
        // for the spinner to stop keeps later asserts from racing the first load.
        waitFor(() -> (f = tab()) != null && f.adapter != null && shown().size() == rows
                && !f.binding.swipeRefresh.isRefreshing());
    }

    PostsFragment tab() {
        // The first PostsFragment among the activity's fragments, or null while the pager has not
        // yet made it.
        return (PostsFragment) main.get().getSupportFragmentManager().getFragments().stream().filter(o -> o instanceof PostsFragment).findFirst().orElse(null);
    }

    List<String> shown() {
        // Reads the list the adapter's AsyncListDiffer has committed, so a change shows up here
        // only after the diff is applied, which is why callers poll.
        return f.adapter.differ.getCurrentList().stream().map(PostsClass::getPostUid).collect(java.util.stream.Collectors.toList());
    }

    static List<String> range(int from, int to) {
        return java.util.stream.IntStream.range(from, to).mapToObj(PostsFragmentTest::id).collect(java.util.stream.Collectors.toList());
    }

    PostViewHolder row(int pos) {
        // Scrolling makes the RecyclerView bind the row, and binding the last loaded row is also
        // what makes the fragment page in more.
        f.binding.recyclerView.scrollToPosition(pos);
        // findViewHolderForAdapterPosition stays null until layout has placed the row, hence the
        // wait.
        waitFor(() -> f.binding.recyclerView.findViewHolderForAdapterPosition(pos) != null);
        return (PostViewHolder) f.binding.recyclerView.findViewHolderForAdapterPosition(pos);
    }

    // "liked/count" as the row shows it
    String likes(int pos) {
        PostViewHolder h = row(pos);
        // The heart is read from the resource its drawable was created from; ic_post_liked counts
        // as liked, anything else as not.
        boolean heart = shadowOf(h.likeButton.getDrawable()).getCreatedFromResId() == R.drawable.ic_post_liked;
        return heart + "/" + h.likeCount.getText();
    }

    void waitLikes(int pos, String want) {
        // Like state arrives asynchronously per row, so the "heart/count" text is polled rather
        // than read once.
        waitFor(() -> want.equals(likes(pos)));
    }

    // A drag down the list starts the spinner; its animation, which Robolectric doesn't draw, ends in onAnimationEnd
    void refresh(int rows) throws Exception {
        android.view.View v = f.binding.swipeRefresh;
        long t = SystemClock.uptimeMillis();
        // Sends 21 events at y = 10, 50 … 810: action 0 (down) first, 1 (up) last and 2 (move) in
        // between, an 800-pixel drag that the next assert requires to start the spinner.
        for (int y = 10; y <= 810; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? 0 : y == 810 ? 1 : 2, 100, y, 0));
        assertTrue(f.binding.swipeRefresh.isRefreshing());
        // The listener sits in a private field of SwipeRefreshLayout and is read by reflection;
        // calling its onAnimationEnd(null) is what hands the refresh to the fragment.
        java.lang.reflect.Field end = f.binding.swipeRefresh.getClass().getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((android.view.animation.Animation.AnimationListener) end.get(f.binding.swipeRefresh)).onAnimationEnd(null);
        // Both the spinner and the fragment's own refreshing flag must clear, and the count must
        // reach rows, e.g. 10 after two newer posts join the eight shown.
        waitFor(() -> !f.binding.swipeRefresh.isRefreshing() && !f.refreshing.get() && shown().size() == rows);
    }

    long savedTs() {
        // The persisted latest_ts in posts_prefs, 0 when nothing was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("posts_prefs", 0).getLong("latest_ts", 0);
    }

    @Test
    public void showsTheNewestEightWithTextAndLikes() {
        posts(0, 20);
        like(1, "me");
        like(1, "u2");
        like(2, "u2");
        // Twenty posts exist, but the first page shows only the newest eight, p000 to p007.
        open(8);
        assertEquals(range(0, 8), shown());
        assertEquals("text 1", row(1).text.getText().toString());
        // Post 1 has likes from me and u2, so heart on and 2; post 2 only from u2, so heart off
        // and 1; post 3 has none.
        waitLikes(1, "true/2");
        waitLikes(2, "false/1");
        waitLikes(3, "false/0");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() {
        posts(0, 20);
        open(8);
        // Binding row 7, the last of the first page, loads eight more (16); row 15 then loads the
        // last four, 20 in all.
        row(7);
        waitFor(() -> shown().size() == 16);
        row(15);
        waitFor(() -> shown().size() == 20);
        assertEquals(range(0, 20), shown());
    }

    @Test
    public void pullPutsNewerPostsOnTopAndLatestTsSurvivesARestart() throws Exception {
        posts(0, 8);
        open(8);
        // After the first load the saved latest_ts is the newest post date, p000's NOW.
        assertEquals(NOW, savedTs());
        post(-1);
        post(-2);
        // Two newer posts raise the rows from 8 to 10 and go on top; n002 at NOW + 120 is the
        // newest, so it becomes the saved value.
        refresh(10);
        assertEquals(List.of(id(-2), id(-1), id(0)), shown().subList(0, 3));
        assertEquals(NOW + 120, savedTs());
        main.pause().stop().destroy();
        open(8);
        // The value survives destroying and rebuilding the activity.
        assertEquals(NOW + 120, f.latestTimestamp.getSeconds());
    }

    @Test
    public void cameraOpensSubmitAndTheNewPostShowsOnTop() {
        posts(0, 8);
        open(8);
        // The PopupMenu only supplies an empty Menu for onCreatePanelMenu to fill with the
        // activity's options.
        Menu menu = new PopupMenu(main.get(), f.binding.fab).getMenu();
        main.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.mnuCamera)));
        // The camera item starts SubmitActivity for a result; the captured intent is used both to
        // build it and to hand the result back.
        Intent sent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SubmitActivity.class.getName(), sent.getComponent().getClassName());

        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, sent).setup().get();
        submit.input.setText("hello there");
        submit.send.performClick();
        waitFor(submit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Returning RESULT_OK to MainActivity makes the tab show the new post, authored by "me",
        // first among 9 rows.
        shadowOf(main.get()).receiveResult(sent, Activity.RESULT_OK, null);
        waitFor(() -> shown().size() == 9);
        assertEquals("hello there", f.adapter.differ.getCurrentList().get(0).post_text);
        assertEquals("me", f.adapter.differ.getCurrentList().get(0).user_uid);
    }

    @Test
    public void likeAndUnlikeAreShownAtOnceWrittenAndFollowedByOtherRows() {
        posts(0, 8);
        // a second document of post p000, so two rows show one post
        db.document("posts/dup").set(Map.of("postUid", id(0), "post_text", "again", "post_date", new Timestamp(NOW - 30, 0)));
        open(8);
        // Row 0 is p000 at NOW and row 1 is dup at NOW - 30, both with postUid p000.
        waitLikes(1, "false/0");
        row(0).likeButton.performClick();
        // Asserted without waiting, so the clicked row must update at once; the other row showing
        // the same post follows later.
        assertEquals("true/1", likes(0));
        waitLikes(1, "true/1");
        waitFor(() -> db.document("posts/p000/likes/me").get().getResult().exists());
        // Unliking from the second row mirrors it back to the first and deletes the like document.
        row(1).likeButton.performClick();
        assertEquals("false/0", likes(1));
        waitLikes(0, "false/0");
        waitFor(() -> !db.document("posts/p000/likes/me").get().getResult().exists());

        // signed out the write fails: reverted with its toast
        main.pause().stop().destroy();
        // With no stub.auth.uid set the like write fails.
        System.clearProperty("stub.auth.uid");
        open(8);
        row(2).likeButton.performClick();
        // The optimistic like on row 2 is reverted to false/0.
        waitLikes(2, "false/0");
        assertEquals("Failed to like", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsOnResumeUnlessPaid() {
        posts(0, 8);
        // promo1 is marked unpaid and promo2 paid in promo_prefs; the first part runs as promo1
        // and expects the banner.
        System.setProperty("stub.auth.uid", "promo1");
        RuntimeEnvironment.getApplication().getSharedPreferences("promo_prefs", 0).edit()
                .putBoolean("paid_promo1", false).putBoolean("paid_promo2", true).commit();
        open(8);
        android.view.View bar = f.getView().findViewById(R.id.promoBanner);
        // The banner must be there after a pause and resume, not only after the first start.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // One bar, above the list: the first post starts below it.
        assertEquals(3, ((android.view.ViewGroup) f.getView()).getChildCount());
        int[] b = new int[2], r = new int[2];
        bar.getLocationOnScreen(b);
        row(0).itemView.getLocationOnScreen(r);
        // The first row's top must be at or below the banner's bottom, e.g. a banner at y = 0 of
        // height 50 needs the row at y ≥ 50.
        assertTrue(bar.getHeight() > 0 && r[1] >= b[1] + bar.getHeight());
        main.pause().stop().destroy();

        System.setProperty("stub.auth.uid", "promo2");
        // promo2 is paid in prefs and also has a purchase record; leaving tab 0 and coming back
        // must add no banner.
        db.document("users/promo2/purchases/x").set(Map.of("product", "vip"));
        open(8);
        main.get().binding.tabLayout.getTabAt(2).select();
        main.get().binding.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(f.getView().findViewById(R.id.promoBanner));
    }

    @Test
    public void trimMemoryReachesTheFragmentAndCutsTheList() throws Exception {
        posts(0, 8);
        open(8);
        waitLikes(0, "false/0");
        posts(-292, 0);
        refresh(300);
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // RUNNING_LOW drops p000's like status from the cache that waitLikes above filled.
        assertNull(f.postCache.statusCache.get(id(0)));
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // The 300 rows are n292 to n001 (292) plus p000 to p007 (8); COMPLETE cuts them to the
        // newest 250, n292 to n043, so p007 leaves loadedUids.
        waitFor(() -> shown().size() == 250);
        assertFalse(f.loadedUids.contains(id(7)));
        // scrolling to the end pages in again after the last row kept
        row(249);
        // The next page starts after n043, the last row kept, so it brings n042 to n035.
        waitFor(() -> shown().size() == 258);
        assertEquals(range(-292, 8).subList(250, 258), shown().subList(250, 258));
    }

    @Test
    public void rulesCollectSkipsCapAndLatestTsOnlyForward() throws Exception {
        posts(0, 3);
        // A blank postUid and a missing postUid, both dated NOW; open(3) shows only the three
        // valid posts.
        db.document("posts/blank").set(Map.of("postUid", "", "post_date", new Timestamp(NOW, 0)));
        db.document("posts/none").set(Map.of("post_text", "no uid", "post_date", new Timestamp(NOW, 0)));
        open(3);
        List<DocumentSnapshot> docs = new ArrayList<>();
        db.collection("posts").get().addOnSuccessListener(q -> docs.addAll(q.getDocuments()));
        shadowOf(Looper.getMainLooper()).idle();
        // Adds a null entry, a snapshot of a document that does not exist and a second copy of
        // p001, for eight entries in all.
        docs.add(null);
        docs.add(db.document("posts/missing").get().getResult());
        docs.add(docs.stream().filter(d -> d.getId().equals(id(1))).findFirst().get());
        ArrayList<PostsClass> got = new ArrayList<>();
        HashSet<String> uids = new HashSet<>();
        // Taking p001 out of loadedUids lets it count as new again.
        f.loadedUids.remove(id(1));
        // With true, two of the eight entries are kept and only p001 lands in uids; with false,
        // four are kept.
        f.collectPosts(docs, got, uids, true);
        assertEquals(2, got.size());
        assertEquals(Set.of(id(1)), uids);
        got.clear();
        f.collectPosts(docs, got, uids, false);
        assertEquals(4, got.size());
        main.pause().stop().destroy();

        // paging stops at 500 shown, though pages of 8 overshoot it
        FirebaseFirestore.clearForTest();
        posts(0, 520);
        open(8);
        // Calls load() directly until hasMore drops, waiting for each page; eight per page would
        // pass 500 on the 63rd page (504), but the list stops at 500.
        while (f.hasMore) {
            int n = shown().size();
            f.load();
            waitFor(() -> shown().size() > n);
        }
        assertEquals(range(0, 500), shown());
        // a refresh keeps new + old at 500
        posts(-3, 0);
        refresh(500);
        // The three newer posts go first and the three oldest fall off, keeping 500: n003 to p496,
        // with latest_ts at n003's NOW + 180.
        assertEquals(range(-3, 497), shown());
        assertEquals(NOW + 180, savedTs());
        main.pause().stop().destroy();

        // a saved latest_ts newer than every post stays; only a newer post moves it
        RuntimeEnvironment.getApplication().getSharedPreferences("posts_prefs", 0).edit().putLong("latest_ts", NOW + 600).commit();
        open(8);
        refresh(8);
        assertEquals(NOW + 600, f.latestTimestamp.getSeconds());
        post(-20);
        refresh(9);
        assertEquals(NOW + 1200, savedTs());
    }

    @Test
    public void writeFailuresRevertLikeAndUnlike() {
        posts(0, 1);
        open(1);
        PostViewHolder h = row(0);
        waitLikes(0, "false/0");
        // Shows the like at once; the failed callback with 1 must put the row back to false/0 and
        // toast "Failed to like".
        h.setLikedState(true);
        new LikeStatusCallback(h, 1).onComplete(Tasks.forException(new Exception("denied")));
        assertEquals("false/0", likes(0));
        assertEquals("Failed to like", ShadowToast.getTextOfLatestToast());
        like(0, "me");
        // Re-reads the like written directly for "me", so the row reaches true/1.
        h.refreshLikeState();
        waitLikes(0, "true/1");
        h.setLikedState(false);
        assertEquals("false/0", likes(0));
        // With 3 the failure restores the like that setLikedState(false) removed, and the toast is
        // "Failed to unlike".
        new LikeStatusCallback(h, 3).onComplete(Tasks.forException(new Exception("denied")));
        assertEquals("true/1", likes(0));
        assertEquals("Failed to unlike", ShadowToast.getTextOfLatestToast());
    }
}
