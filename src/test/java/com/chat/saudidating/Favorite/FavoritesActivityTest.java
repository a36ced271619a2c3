/*
 * Exercises FavoritesActivity under Robolectric over users/me/favorites: newest-first pages of 40,
 * pull-to-refresh, showing a picture through FileCache, the row menu, failed loads, and the rules
 * for the end of the list. fav() seeds records dated minutes before NOW. open() builds the
 * activity and waits for idleList() and the expected row count, setting a and list for the other
 * helpers. idleList() requires the spinner, the loader's loading flag and the activity's pending
 * flag to all be clear, so waits cover the whole load and not just one stage.
 */
package com.chat.saudidating.Favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.SignedInTest;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.favorites.ui.FavoriteEntry;
import app.favorites.ui.FavoriteViewHolder;
import downloads.FileCache;

/** FavoritesActivity as the app starts it, signed in as "me", on users/me/favorites in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends SignedInTest {
    /**
     * Epoch seconds fixed at class load; each fav_date is an offset from it.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    FavoritesActivity a;
    RecyclerView list;

    // uNNN was favourited NN minutes ago, so u000 is the newest
    void fav(int i, Object name, String image) {
        Map<String, Object> m = new HashMap<>();
        m.put("fav_name", name);
        m.put("fav_image", image);
        m.put("fav_date", new Timestamp(NOW - 60L * i, 0));
        // %03d of -1 yields "u-01", the id the refresh test expects on top.
        db.document(String.format("users/me/favorites/u%03d", i)).set(m);
    }

    void favs(int n) {
        for (int i = 0; i < n; i++) fav(i, "Name " + i, null);
    }

    boolean idleList() {
        // True only when no refresh, no loader page and no pending work is in progress.
        return !a.refresh.isRefreshing() && !a.favoritesLoader.loading.get() && !a.pending.get();
    }

    void open(int rows) {
        a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = a.findViewById(R.id.favorites_list);
        // The count is checked together with idleness, so a list that is still growing does not
        // pass early.
        waitFor(() -> idleList() && shown().size() == rows);
    }

    List<String> shown() {
        List<String> r = new ArrayList<>();
        for (FavoriteEntry e : a.adapter.entries) r.add(e.userId);
        return r;
    }

    static List<String> range(int from, int to) {
        List<String> r = new ArrayList<>();
        for (int i = from; i < to; i++) r.add(String.format("u%03d", i));
        return r;
    }

    void scrollToEnd() {
        // 100000 pixels is past the end of any list here, and reaching the end is what requests
        // the next page.
        list.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(this::idleList);
    }

    FavoriteViewHolder row(int pos) {
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return (FavoriteViewHolder) list.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void listsNewestFirstAutoLoadsOnePageThenPagesOnScrollToTheEnd() {
        favs(45);
        // 45 favourites fill a first page of 40 and leave hasMore set.
        open(40);
        assertEquals(range(0, 40), shown());
        assertEquals("Name 3", ((android.widget.TextView) row(3).itemView.findViewById(R.id.favorite_name)).getText().toString());
        assertTrue(a.hasMore);
        // The remaining five form a short page, which clears hasMore and hides the more indicator.
        scrollToEnd();
        waitFor(() -> shown().size() == 45);
        assertEquals(range(0, 45), shown());
        assertFalse(a.hasMore);
        assertEquals(View.GONE, a.more.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        favs(3);
        open(3);
        // A newer favourite is added and u002 deleted, so the reload shows u-01, u000 and u001.
        fav(-1, "Newest", null);
        db.document("users/me/favorites/u002").delete();
        long t = SystemClock.uptimeMillis();
        // A down at y = 10, moves every 40 px from 30 to 790, and an up at 800: a drag long enough
        // to start refreshing.
        a.refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 800; y += 40) a.refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        a.refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(a.refresh.isRefreshing());
        // the spinner's animation, which Robolectric doesn't run, calls the listener at its end
        java.lang.reflect.Field end = a.refresh.getClass().getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((android.view.animation.Animation.AnimationListener) end.get(a.refresh)).onAnimationEnd(null);
        waitFor(() -> idleList() && shown().size() == 3);
        assertEquals(Arrays.asList("u-01", "u000", "u001"), shown());
    }

    @Test
    public void tappingAFavouriteShowsItsPictureFetchedOnceIntoTheCache() throws Exception {
        // A real 4x4 PNG file whose URI can be fetched and cached.
        File src = File.createTempFile("fav", ".png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = src.toURI().toString();
        fav(0, "Pic", url);
        // The same URL with a suffix names a file that does not exist, for the failure case.
        fav(1, "Gone", url + ".missing");
        open(2);
        // The cache path is known before any fetch, and the file must not exist yet.
        File cached = FileCache.getInstance(a).fileFor(url);
        assertFalse(cached.exists());
        row(0).binding.clickArea.performClick();
        waitFor(() -> row(0).binding.itemImage.getVisibility() == View.VISIBLE);
        assertTrue(cached.isFile());
        // a hit: the file is served from the cache folder though its source is gone
        assertTrue(src.delete());
        // Hiding the image first lets the wait see it shown again by this click.
        row(0).binding.itemImage.setVisibility(View.GONE);
        row(0).binding.clickArea.performClick();
        waitFor(() -> row(0).binding.itemImage.getVisibility() == View.VISIBLE);
        // a miss that cannot be fetched tells so
        row(1).binding.clickArea.performClick();
        waitFor(() -> "Failed to load the picture".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(1).binding.itemImage.getVisibility());
    }

    @Test
    public void theRowMenuSendsAMessageOrRemovesTheFavourite() {
        favs(3);
        open(3);
        // Row 1's menu: "Send message" starts MessageActivity with u001 and Name 1 as extras.
        row(1).binding.menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Send message", menu.getMenu().getItem(0).getTitle().toString());
        assertEquals("Remove from favourites", menu.getMenu().getItem(1).getTitle().toString());
        menu.getMenu().performIdentifierAction(R.id.favorite_message, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u001", chat.getStringExtra("user_profile_uid"));
        assertEquals("Name 1", chat.getStringExtra("user_profile_name"));

        row(1).binding.menuButton.performClick();
        // Removing deletes the document and drops the row, leaving u000 and u002.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.favorite_remove, 0);
        waitFor(() -> shown().size() == 2);
        assertEquals(Arrays.asList("u000", "u002"), shown());
        assertFalse(db.document("users/me/favorites/u001").get().getResult().exists());
    }

    @Test
    public void aFailedLoadShowsItsMessageAndEndsTheSpinner() {
        // a record that does not map to FavoritesClass fails the page it is on
        fav(0, 42L, null);
        // The only record fails to map, so no rows show, the failure toast appears and hasMore is
        // false.
        open(0);
        assertEquals("Failed to load favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(a.hasMore);

        FirebaseFirestore.clearForTest();
        ShadowToast.reset();
        // u044 is overwritten with a numeric name, so page one (u000 to u039) loads and the second
        // page, which holds it, fails with 40 rows left.
        favs(45);
        fav(44, 42L, null);
        open(40);
        scrollToEnd();
        assertEquals("Failed to load favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.more.getVisibility());
        assertEquals(40, shown().size());
    }

    @Test
    public void pagingStopsAtTheEndAndAutoLoadRunsOncePerFirstPage() {
        // a short first page has no more
        favs(5);
        // Five is less than 40, so there are no more pages and lastDocument is cleared.
        open(5);
        assertFalse(a.hasMore);
        assertNull(a.favoritesLoader.lastDocument.get());
        // a full last page learns the end from the empty page after it
        favs(40);
        // setLoading(true) reloads the first page; autoLoad is then false, so the empty page after
        // it waits for a scroll.
        a.setLoading(true);
        waitFor(() -> idleList() && shown().size() == 40);
        assertTrue(a.hasMore);
        assertFalse(a.autoLoad);
        scrollToEnd();
        assertEquals(40, shown().size());
        assertFalse(a.hasMore);
        // A second scroll at the end starts no load.
        scrollToEnd();
        assertFalse(a.favoritesLoader.loading.get());
        assertEquals(range(0, 40), shown());
    }
}
