/*
 * Drives MainActivity's chats tab against users/me/chats documents: the first page of 20, paging
 * on scroll, live changes, pull to refresh, opening a conversation, and the list and per-peer
 * summaries that survive a restart on disk and in SharedPreferences. Each chat's receiver is pNN,
 * written NN minutes before NOW, so newest-first order is p00, p01 and so on. The later tests call
 * ChatsAdapter and ChatsRepository methods directly with chats built by c().
 */
package app.chats.ui;

import static com.google.firebase.firestore.DocumentChange.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.saudidating.Chats.ChatsClass;
import com.chat.saudidating.Main.MainActivity;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.SignedInTest;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chats tab of MainActivity, signed in as "me", on users/me/chats in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatsFragmentTest extends SignedInTest {
    /**
     * Seconds, fixed once for the class, so each test's chats share one base time.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    ActivityController<MainActivity> main;
    ChatsFragment f;

    // pNN wrote NN minutes ago, so p00 is the newest
    void chat(int i, long ago, String msg, long unread) {
        // i = 2 gives "p02", named "Name2 Family"; a negative ago dates the chat after NOW, which
        // makes it the newest.
        String p = String.format("p%02d", i);
        Map<String, Object> m = new HashMap<>(Map.of("user_receiver", p, "user_datesent", new Timestamp(NOW - 60 * ago, 0),
                "user_message", msg, "user_name", "Name" + i + " Family", "user_image", "file:///none/" + p + ".png"));
        m.put("user_unread", unread);
        db.document("users/me/chats/" + p).set(m);
    }

    void chats(int n) {
        // Written oldest first; i % 2 gives odd rows one unread and even rows none, so row 1 shows
        // the badge "1" and row 2 hides it.
        for (int i = n - 1; i >= 0; i--) chat(i, i, "hi " + i, i % 2);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // Tab 1 is the chats tab.
        main.get().binding.tabLayout.getTabAt(1).select();
        // Waits for exactly rows rows with the refresh spinner off, so the load has settled.
        waitFor(() -> (f = tab()) != null && f.adapter != null && shown().size() == rows && !f.binding.swipeRefresh.isRefreshing());
    }

    ChatsFragment tab() {
        for (Object o : main.get().getSupportFragmentManager().getFragments()) if (o instanceof ChatsFragment) return (ChatsFragment) o;
        return null;
    }

    static List<String> ids(List<?> chats) {
        List<String> r = new ArrayList<>();
        for (Object c : chats) r.add(((ChatsClass) c).user_receiver);
        return r;
    }

    List<String> shown() {
        return ids(f.adapter.chats);
    }

    List<String> range(int from, int to) {
        List<String> r = new ArrayList<>();
        for (int i = from; i < to; i++) r.add(String.format("p%02d", i));
        return r;
    }

    ChatViewHolder row(int pos) {
        // Scrolling is needed because only laid-out rows have a view holder; scrolling to the last
        // row is also what asks for the next page.
        f.binding.chatList.scrollToPosition(pos);
        waitFor(() -> f.binding.chatList.findViewHolderForAdapterPosition(pos) != null);
        return (ChatViewHolder) f.binding.chatList.findViewHolderForAdapterPosition(pos);
    }

    String text(int pos, int part) {
        ChatViewHolder h = row(pos);
        // part 0 is the name, 1 the last message, 2 the unread badge, 3 the sent time; a hidden
        // view reads as "gone".
        View v = new View[] {h.binding.name, h.binding.lastMessage, h.binding.unreadBadge, h.binding.sentTime}[part];
        return v.getVisibility() == View.VISIBLE ? ((android.widget.TextView) v).getText().toString() : "gone";
    }

    SharedPreferences prefs() {
        // The cache preferences are named after the signed-in uid, here "me".
        return RuntimeEnvironment.getApplication().getSharedPreferences("chats_cache_me", 0);
    }

    @Test
    public void showsTheNewestTwentyWithNameMessageBadgeAvatarAndTime() {
        chats(25);
        open(20);
        assertEquals(range(0, 20), shown());
        // The row shows only the first word of "Name1 Family".
        assertEquals("Name1", text(1, 0));
        assertEquals("hi 1", text(1, 1));
        assertEquals("1", text(1, 2));
        assertEquals("gone", text(2, 2));
        // p02 was written two minutes before NOW.
        assertEquals("2 min. ago", text(2, 3));
        assertNotNull(row(2).binding.avatar.getDrawable());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        chats(25);
        open(20);
        row(19);
        waitFor(() -> shown().size() == 25);
        assertEquals(range(0, 25), shown());
        // Again after a restart, when the first page comes from the cache and has set no cursor.
        waitFor(() -> new File(RuntimeEnvironment.getApplication().getCacheDir(), "chats_me/chats").exists());
        main.pause().stop().destroy();
        open(20);
        row(19);
        waitFor(() -> shown().size() == 25);
        assertEquals(range(0, 25), shown());
    }

    @Test
    public void liveChangesMoveInsertAndDeleteRowsWithoutARefresh() {
        chats(3);
        open(3);
        // p02 moves to the top with new text and five unread, and p05, older than the others, is
        // added at the end.
        chat(2, -1, "new", 5);
        chat(5, 5, "hello", 0);
        waitFor(() -> shown().equals(List.of("p02", "p00", "p01", "p05")));
        assertEquals("new", text(0, 1));
        assertEquals("5", text(0, 2));
        db.document("users/me/chats/p00").delete();
        waitFor(() -> shown().equals(List.of("p02", "p01", "p05")));
    }

    @Test
    public void pullToRefreshReloadsFromTheServerAndLiveUpdatesAndPagingResume() throws Exception {
        chats(25);
        open(20);
        db.document("users/me/chats/p02").delete();
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would call it.
        java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(f.binding.swipeRefresh)).onRefresh();
        List<String> fresh = range(0, 21);
        // After the server reload p02 is gone, so the page of 20 runs from p00 to p20.
        fresh.remove("p02");
        waitFor(() -> shown().equals(fresh) && !f.binding.swipeRefresh.isRefreshing());
        chat(2, -1, "back", 0);
        waitFor(() -> shown().get(0).equals("p02"));
        // Paging still works after the refresh and reaches all 25, p02 included again.
        row(20);
        waitFor(() -> shown().size() == 25);
    }

    @Test
    public void tappingARowOpensTheConversation() {
        chats(3);
        open(3);
        shadowOf(main.get()).clearNextStartedActivities();
        row(1).itemView.performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("p01", i.getStringExtra("user_profile_uid"));
        assertEquals("Name1 Family", i.getStringExtra("user_profile_name"));
        assertEquals("file:///none/p01.png", i.getStringExtra("user_profile_thumb"));
    }

    @Test
    public void theListAndSummariesSurviveARestartAndOldSummariesAreCleanedUp() {
        chats(3);
        open(3);
        // Binding row 2 is what saves the summary for p02.
        text(2, 0);
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chats_me/chats");
        waitFor(() -> saved.exists() && prefs().contains("user_p02"));
        main.pause().stop().destroy();
        // While closed: p01 renames, p02 is unmatched, and a summary a week old lies in the cache.
        db.document("users/me/chats/p01").update("user_name", "Renamed");
        db.document("users/me/chats/p02").delete();
        // Eight days old, past the one-week age, so it is removed later while p01's fresh summary
        // stays.
        byte[] old = new CachedChatSummary("Gone", null, "bye", 0, System.currentTimeMillis() - 8 * 86400000L).toBytes();
        prefs().edit().putString("user_gone", Base64.encodeToString(old, 0)).commit();
        // The live window, one shorter than the cached list, replaces it, so p02 goes.
        open(2);
        assertEquals(range(0, 2), shown());
        // Still "Name1" despite the rename, because the cached summary's name wins over the
        // document (see the toChatRow test).
        assertEquals("Name1", text(1, 0));
        idle(10_000);
        waitFor(() -> !prefs().contains("user_gone"));
        assertTrue(prefs().contains("user_p01"));
    }

    @Test
    public void signedOutTheTabStaysEmptyAndStill() {
        // Clearing this property leaves the test with no signed-in uid.
        System.clearProperty("stub.auth.uid");
        chats(3);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().binding.tabLayout.getTabAt(1).select();
        waitFor(() -> (f = tab()) != null && f.binding != null && !f.binding.swipeRefresh.isRefreshing());
        // With no user, no adapter is ever created and the tab shows nothing.
        assertNull(f.adapter);
    }

    // The rules the jobs rest on

    static ChatsClass c(String peer, Long secs, int nanos) {
        ChatsClass c = new ChatsClass();
        c.user_receiver = peer;
        // A null secs gives a chat with no date.
        c.user_datesent = secs == null ? null : new Timestamp(secs, nanos);
        return c;
    }

    ChatsRepository repo() {
        // Backed by users/me/chats with its own AtomicBoolean.
        return new ChatsRepository("me", RuntimeEnvironment.getApplication(), () -> db.collection("users/me/chats"), new AtomicBoolean());
    }

    @Test
    public void insertSortedKeepsNewestFirstPutsTiesAfterAndSkipsKnownOrMissingReceivers() {
        ChatsAdapter a = new ChatsAdapter(null, null, false);
        // a(30), then u(20 s + 5 ns), then b and t at 20 in insertion order, then c(10), with the
        // dateless n last; the second "a" is already known and the null receiver is skipped,
        // leaving 6.
        for (ChatsClass x : List.of(c("b", 20L, 0), c("n", null, 0), c("a", 30L, 0), c("c", 10L, 0), c("t", 20L, 0),
                c("u", 20L, 5), c("a", 5L, 0), c(null, 40L, 0))) a.insertSorted(x);
        assertEquals(List.of("a", "u", "b", "t", "c", "n"), ids(a.chats));
        assertEquals(6, a.indexByReceiver.size());
    }

    @Test
    public void mergeChangesMovesModifiedAddsNewAfterTiesAndDropsRemoved() {
        ChatsRepository r = repo();
        r.cache.saveChats(List.of(c("a", 30L, 0), c("b", 20L, 0), c("c", 10L, 0)));
        // c moves up to 40, d joins after b at the tied 20, a is dropped, and the chat with no
        // receiver is ignored, giving c, b, d.
        r.mergeChanges(new ArrayList<>(List.of(new ChatChange(c("c", 40L, 0), MODIFIED), new ChatChange(c("d", 20L, 0), ADDED),
                new ChatChange(c("a", 1L, 0), REMOVED), new ChatChange(c(null, 50L, 0), ADDED))));
        assertEquals(List.of("c", "b", "d"), ids(r.cache.getCachedPage().items));
    }

    @Test
    public void buildPageSetsTheCursorAndHasMoreAndFirstPageCutsTwenty() throws Exception {
        chats(21);
        ChatsRepository r = repo();
        r.cache.saveChats(List.of(c("old", 1L, 0)));
        Query q = db.collection("users/me/chats").orderBy("user_datesent", Query.Direction.DESCENDING).limit(20);
        // 21 documents with limit 20 give a full page, so hasMore is true and the cursor is the
        // 20th, p19.
        ChatsPage p = r.buildPage(q.get().getResult(), false);
        assertTrue(p.hasMore);
        assertEquals(range(0, 20), ids(p.items));
        assertEquals("p19", r.lastDocument.getId());
        List<String> merged = ids(r.cache.getCachedPage().items);
        // The first page is merged into the cache ahead of the older "old" chat, which ends up at
        // index 20.
        assertEquals(List.of("p00", "old"), List.of(merged.get(0), merged.get(20)));
        // The next page holds only p20, fewer than 20, so hasMore is false, and the cache then
        // holds just that page.
        p = r.buildPage(q.startAfter(r.lastDocument).get().getResult(), true);
        assertFalse(p.hasMore);
        assertEquals(List.of("p20"), ids(r.cache.getCachedPage().items));
        List<ChatsClass> all = new ArrayList<>();
        for (int i = 0; i < 25; i++) all.add(c("x" + i, 100L - i, 0));
        // firstPage cuts 25 chats to the first 20 and reports more; an empty list reports none.
        p = r.firstPage(all);
        assertTrue(p.hasMore);
        assertEquals(all.subList(0, 20), p.items);
        assertFalse(r.firstPage(List.of()).hasMore);
    }

    @Test
    public void toChatRowTakesTheDocumentFirstThenItsCachedSummary() {
        ChatsRepository r = repo();
        ChatsClass x = c("p1", 10L, 0);
        x.user_name = "  Sara Ali ";
        x.user_image = "file:///none/p1.png";
        x.user_message = " hi ";
        x.user_unread = 2;
        ChatRow row = r.toChatRow(x);
        // The name is trimmed, the first name is its first word, and the message is trimmed too.
        assertEquals(List.of("Sara Ali", "Sara", "file:///none/p1.png", "hi", "2"),
                List.of(row.name, row.firstName, row.image, row.lastMessage, "" + row.unreadCount));
        x.user_name = "Renamed";
        x.user_message = "new";
        x.user_unread = 0;
        row = r.toChatRow(x);
        // On the second call the cached name and image stay while the message and unread count
        // come from the document, and the summary takes the new message.
        assertEquals(List.of("Sara Ali", "file:///none/p1.png", "new", "0"), List.of(row.name, row.image, row.lastMessage, "" + row.unreadCount));
        assertEquals("new", r.cache.getSummary("p1").lastMessage);
        row = r.toChatRow(c("p2", 1L, 0));
        // A peer with neither a name in the document nor a summary falls back to "Unknown User"
        // and no image.
        assertEquals("Unknown User", row.name);
        assertNull(row.image);
    }
}
