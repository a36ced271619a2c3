/*
 * Robolectric tests that open MessageActivity by Intent and check its header, paging, sending,
 * rate limits, image messages, blocking, deletion, promo overlay and memory trimming through its
 * views, toasts, started activities and the Firestore documents it writes. Each test seeds
 * documents with msg or db and then calls open, which destroys any earlier activity and builds a
 * new one. It then uses waitFor from SignedInTest to pump the main looper until reads and writes
 * land. Messages live at users/<owner>/chats/<other>/chats/<id>, one copy per side, with each
 * side's summary at users/<owner>/chats/<other>.
 */
package com.chat.saudidating.Message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import app.chat.messageui.*;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.R;
import static com.chat.saudidating.R.string.*;
import com.chat.saudidating.SignedInTest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.*;
import com.google.firebase.storage.*;
import executor.PromoStyles;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** MessageActivity opened by Intent, signed in as "me", chatting with "peer", on the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends SignedInTest {
    /**
     * My copy of the conversation with peer; msg appends /chats/<id> to reach a message document.
     */
    static final String MINE = "users/me/chats/peer";
    /**
     * An hour before now, in seconds, so a message written at T0 + i sorts by i and every test
     * message, even T0 + 99, lies in the past.
     */
    static final long T0 = System.currentTimeMillis() / 1000 - 3600;
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * c drives the current activity's lifecycle and a is that activity; each open replaces both.
     */
    ActivityController<MessageActivity> c;
    MessageActivity a;

    @Before
    public void setUp() {
        // True keeps the purchase promo from appearing in other tests; only the promo test clears
        // it.
        PromoStyles.shown = true;
        // Static state survives between tests in one process, so dropping the limiter and emptying
        // the message cache keeps an earlier test's counts and cached pages out of this one.
        MessageRateLimiter.instance = null;
        MessageCache.all.clear();
        reset();
    }

    /**
     * Wipes Firestore and seeds both profiles; blockStatesBothDirectionsOnStart calls this again
     * for each state. "Me Self" becomes myProfileName, and peer's "online" becomes the subtitle.
     */
    void reset() {
        FirebaseFirestore.clearForTest();
        db.document("users/me").set(Map.of("user_name", "Me Self", "user_thumb", "thumb"));
        db.document("users/peer").set(Map.of("user_name", "Peer Person", "user_thumb", "thumb", "user_status", "online"));
    }

    @After
    public void tearDown() {
        // A test that sets c to null skips this teardown.
        if (c != null) c.pause().stop().destroy();
    }

    /**
     * One fixed 50 ms step of main looper time with no condition, unlike waitFor.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

    /**
     * Extras come as key and value pairs, so open("user_profile_uid", "peer") puts one extra and
     * open() none; an odd count throws on extras[k + 1]. setup() runs create, start and resume,
     * and idle then lets the first callbacks run.
     */
    void open(String... extras) {
        if (c != null) c.pause().stop().destroy();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        c = Robolectric.buildActivity(MessageActivity.class, i).setup();
        a = c.get();
        idle();
    }

    /**
     * The receiver is the other side of from, so msg(MINE, "m00", T0, "me", ...) writes
     * users/me/chats/peer/chats/m00 with receiver peer and a Timestamp of T0 seconds.
     */
    void msg(String path, String id, long sec, String from, String text, String image) {
        db.document(path + "/chats/" + id).set(Map.of("chat_datesent", new Timestamp(sec, 0), "chat_sender", from,
                "chat_receiver", from.equals("me") ? "peer" : "me", "chat_message", text, "chat_image", image, "chat_seenchat", "no"));
    }

    <T> T get(Task<T> t) {
        // Pumps the looper until the task completes; getResult then throws if the task failed.
        waitFor(t::isComplete);
        return t.getResult();
    }

    List<DocumentSnapshot> docs(String path) { return get(db.collection(path).get()).getDocuments(); }
    String s(int id) { return a.getString(id); }
    String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }
    void toast(int id) { assertEquals(s(id), toast()); }
    /**
     * Adapter rows run oldest first, so text(0) is the oldest loaded message.
     */
    String text(int i) { return a.messageAdapter.items.get(i).getChatMessage(); }
    int rows() { return a.messageAdapter.items.size(); }

    void send(String text) {
        ((EditText) a.binding.messageText).setText(text);
        a.binding.secondButton.performClick();
        idle();
    }

    /**
     * Scrolling and laying out at 480 by 800 binds the row's holder before it is looked up; a row
     * that still has no holder makes this throw.
     */
    View row(int pos, int id) {
        a.binding.recyclerView.scrollToPosition(pos);
        a.binding.recyclerView.layout(0, 0, 480, 800);
        return a.binding.recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; the loop stops at the
     * first hit, and null means none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        View f = null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), text);
        return f;
    }

    @Test
    public void openShowsHeaderFromExtrasOrProfile_orClosesWithToast() {
        // The title keeps the first word of the name: "Peer Person" shows as "Peer", and later
        // "Given Name" as "Given".
        open("user_profile_uid", "peer");
        waitFor(() -> "Me Self".equals(a.myProfileName) && "Peer".contentEquals(a.binding.titleText.getText()));
        assertEquals("online", a.binding.subtitleText.getText().toString());
        // The toolbar's back arrow closes the screen.
        for (int i = 0; i < a.binding.toolbar.getChildCount(); i++)
            if (a.binding.toolbar.getChildAt(i) instanceof ImageButton) a.binding.toolbar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
        // A peer without a profile keeps the extras, and the failed read says so.
        open("userId", "ghost", "user_profile_name", "Given Name", "user_profile_thumb", "thumb", "user_profile_status", "away");
        assertEquals("Given away", a.binding.titleText.getText() + " " + a.binding.subtitleText.getText());
        toast(peer_profile_failed);
        // With no peer extra the screen closes with invalid_user; with no signed-in uid it closes
        // with session_expired even though a peer is given.
        open();
        assertTrue(a.isFinishing());
        toast(invalid_user);
        System.clearProperty("stub.auth.uid");
        open("user_sender", "peer");
        assertTrue(a.isFinishing());
        toast(session_expired);
        // Clearing c makes tearDown skip this already finished activity.
        c = null;
    }

    @Test
    public void readsNewestThenLiveThenOlderPages() {
        // Forty messages, m00 to m39, alternate between me and peer; even i is mine, so row 0
        // after the older page is mine and has a senderLayout.
        for (int i = 0; i < 40; i++) msg(MINE, String.format("m%02d", i), T0 + i, i % 2 == 0 ? "me" : "peer", "text " + i, "");
        open("user_profile_uid", "peer");
        // The first page holds the newest 25, so the oldest one shown is 40 - 25 = 15, "text 15".
        waitFor(() -> rows() == 25);
        assertEquals("text 15", text(0));
        // A later message arrives through the live listener and is appended after the page as row
        // 25.
        msg(MINE, "m99", T0 + 99, "peer", "later", "");
        waitFor(() -> rows() == 26);
        assertEquals("later", text(25));
        // Bringing the top row into view loads the older page: the 15 remaining plus the 26 shown
        // give 41 rows.
        row(0, R.id.senderLayout);
        waitFor(() -> rows() == 41);
        assertEquals("text 0", text(0));
        // Reopened, the cached page shows.
        open("user_profile_uid", "peer");
        waitFor(() -> rows() >= 25);
        assertEquals("later", text(rows() - 1));
    }

    @Test
    public void sendWritesBothCopiesAndSummaries() {
        open("user_profile_uid", "peer", "user_profile_name", "Peer Person", "user_profile_thumb", "thumb");
        waitFor(() -> a.myProfileName != null);
        // Blank text is refused with empty_message; padded text is sent trimmed and the field is
        // emptied.
        send("   ");
        toast(empty_message);
        send("  hello  ");
        assertEquals("", ((EditText) a.binding.messageText).getText().toString());
        waitFor(() -> rows() == 1 && docs("users/peer/chats/me/chats").size() == 1);
        assertEquals("hello", text(0));
        DocumentSnapshot theirs = docs("users/peer/chats/me/chats").get(0);
        // Both copies share one document id.
        assertEquals(docs("users/me/chats/peer/chats").get(0).getId(), theirs.getId());
        assertEquals("hello", theirs.getString("chat_message"));
        // Each row is owner, other, expected name and expected unread count: my summary names peer
        // with 0 unread, and peer's names me with 1; both carry the last text.
        for (String[] v : new String[][] {{"me", "peer", "Peer Person", "0"}, {"peer", "me", "Me Self", "1"}}) {
            DocumentSnapshot d = get(db.document("users/" + v[0] + "/chats/" + v[1]).get());
            assertEquals(List.of(v[1], v[2], "hello", Long.valueOf(v[3])), List.of(d.get("user_receiver"), d.get("user_name"), d.get("user_message"), d.get("user_unread")));
            assertNotNull(d.getTimestamp("user_datesent"));
        }
    }

    @Test
    public void tooManySendsThenCooldown() {
        open("user_profile_uid", "peer");
        // Fifteen quick sends pass. The sixteenth is refused with the five-second notice and its
        // text stays in the field, the next refusal uses the shorter toast, and only the fifteen
        // reach peer's copy.
        for (int i = 0; i < 15; i++) send("m" + i);
        send("one more");
        toast(u_ve_exceeded_the_limit_please_try_again_in_5_seconds);
        assertEquals("one more", ((EditText) a.binding.messageText).getText().toString());
        send("again");
        toast(u_ve_exceeded_the_limit);
        waitFor(() -> docs("users/peer/chats/me/chats").size() == 15);
    }

    /**
     * Moves every recorded send time back by BURST, walking the 16-slot ring from recentStart with
     * & 15 as the wrap; zeroing blockedUntil also lifts a block.
     */
    void age(MessageRateLimiter l) {
        for (int i = 0; i < l.recentCount; i++) l.recentTimes[(l.recentStart + i) & 15] -= MessageRateLimiter.BURST;
        l.lastCleanup = l.blockedUntil = 0;
    }

    @Test
    public void rateLimiterResultsAndCleanup() {
        open("user_profile_uid", "peer");
        MessageRateLimiter l = a.spamFilter;
        // p0 to p3 send the same text, and p0's repeat, differing only in case and spaces, passes.
        // p4, a fifth peer with that text, is refused with the duplicate toast, and while blocked
        // even a new text from p0 is refused.
        for (int i = 0; i < 4; i++) assertFalse(a.isRateLimited("p" + i, "Same text"));
        assertFalse(a.isRateLimited("p0", "same TEXT "));
        assertTrue(a.isRateLimited("p4", " same text"));
        toast(u_ve_send_the_same_chat_make_messages);
        assertTrue(a.isRateLimited("p0", "x"));
        toast(u_ve_exceeded_the_limit);
        // Sends leave the burst window before their peers and texts leave the minute.
        age(l);
        // After aging, eleven new peers, p4 to p14, pass for fifteen in all. After a second aging
        // the known p3 still passes, but a sixteenth peer, p15, hits the per-minute limit.
        for (int i = 4; i < 15; i++) assertFalse(a.isRateLimited("p" + i, "t" + i));
        age(l);
        assertFalse(a.isRateLimited("p3", "known peer"));
        assertTrue(a.isRateLimited("p15", "new peer"));
        toast(_u_ve_reached_the_maximum_number_of_message_you_can_send_in_a_minute);
        // At a time WINDOW ahead, with only p3 marked as seen then, cleanup drops every other
        // send, peer and text, leaving counts 0, 1 and 0, with p3 in the slot that senderSlot
        // gives for its hash.
        long now = System.currentTimeMillis() + MessageRateLimiter.WINDOW;
        l.senderTimes[l.senderSlot("p3".hashCode(), "p3")] = now;
        l.cleanup(now);
        assertEquals(List.of(0, 1, 0), List.of(l.recentCount, l.senderCount, l.messageCount));
        assertEquals("p3", l.senderKeys[l.senderSlot("p3".hashCode(), "p3")]);
    }

    @Test
    public void sendsPickedImageOrShowsTheFailure() throws Exception {
        open("user_profile_uid", "peer");
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker is answered first with a file that does not exist, then with a real 40 by 30
        // PNG; the first gives the load failure toast, and the second is uploaded behind the
        // loading dialog.
        for (File f : new File[] {new File(png + ".missing"), png}) {
            a.binding.firstButton.performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            idle();
        }
        assertSame(a.loadingDialog, ShadowDialog.getLatestDialog());
        waitFor(() -> docs("users/peer/chats/me/chats").size() == 1 && !a.loadingDialog.isShowing());
        // The stored image link is a URI whose path is a file on disk.
        String url = docs("users/me/chats/peer/chats").get(0).getString("chat_image");
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertTrue(ShadowToast.showedToast("Failed to load image"));
    }

    @Test
    public void tapImageOpensItAndLongPressCopiesText() {
        // Message a is text only and b is image only; both come from peer, so the rows use the
        // receiver views.
        msg(MINE, "a", T0, "peer", "copy me", "");
        msg(MINE, "b", T0 + 1, "peer", "", "file:///tmp/pic.jpg");
        open("user_profile_uid", "peer");
        waitFor(() -> rows() == 2);
        row(1, R.id.receiverImage).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("file:///tmp/pic.jpg", i.getStringExtra("image_url"));
        // FullImageActivity stays open when given that extra.
        assertFalse(Robolectric.buildActivity(FullImageActivity.class, i).setup().get().isFinishing());
        row(0, R.id.receiverText).performLongClick();
        assertEquals("copy me", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void blockAndUnblockFromMenu_peerBlockOnHeaderTap() {
        open("user_profile_uid", "peer");
        // Blocking from the menu writes one document under users/me/block, hides the loading
        // container and turns the item into unblock; the last toast is blocked_you.
        shadowOf(a).clickMenuItem(R.id.action_block);
        waitFor(() -> a.isBlocked && a.binding.loadingContainer.getVisibility() == View.GONE);
        assertEquals(1, docs("users/me/block").size());
        assertTrue(ShadowToast.showedToast(s(you_blocked_user)));
        toast(blocked_you);
        assertEquals(s(unblock_user), a.optionsMenu.findItem(R.id.action_block).getTitle().toString());
        send("hi");
        toast(you_blocked_user);
        shadowOf(a).clickMenuItem(R.id.action_block);
        waitFor(() -> !a.isBlocked && a.binding.loadingContainer.getVisibility() == View.VISIBLE);
        assertEquals(0, docs("users/me/block").size());
        assertTrue(ShadowToast.showedToast(s(user_unblocked)));
        // Peer now blocks me; tapping the title reads the block state again, hides the container
        // and refuses sends with cannot_message_blocked.
        db.document("users/peer/block/me").set(new HashMap<>());
        a.binding.titleText.performClick();
        waitFor(() -> a.isBlockedByPeer && a.binding.loadingContainer.getVisibility() == View.GONE);
        toast(u_re_blocked_from_the_chat_creator);
        send("hi");
        toast(cannot_message_blocked);
    }

    @Test
    public void blockStatesBothDirectionsOnStart() {
        for (int state = 0; state < 4; state++) {
            reset();
            // Bit 1 is my block of peer and bit 2 is peer's block of me, so states 0 to 3 cover
            // all four pairs.
            boolean me = (state & 1) != 0, peer = (state & 2) != 0;
            if (me) db.document("users/me/block/peer").set(new HashMap<>());
            if (peer) db.document("users/peer/block/me").set(new HashMap<>());
            ShadowToast.reset();
            open("user_profile_uid", "peer");
            waitFor(() -> a.blockStatusKnown);
            assertEquals(List.of(me, peer), List.of(a.isBlocked, a.isBlockedByPeer));
            assertEquals(me || peer ? View.GONE : View.VISIBLE, a.binding.loadingContainer.getVisibility());
            // When both blocks exist, my block's toast wins; with no block, no toast has shown
            // since the reset, and String.valueOf(null) gives "null".
            assertEquals(me ? s(blocked_you) : peer ? s(u_re_blocked_from_the_chat_creator) : "null", toast());
        }
    }

    @Test
    public void deletePeersCopy_clearMineInBatchesOf500() throws Exception {
        // 1201 text messages plus the image message make 1202 documents in my copy.
        for (int i = 0; i < 1201; i++) msg(MINE, "m" + i, T0 + i, "peer", "t" + i, "");
        StorageReference img = FirebaseStorage.getInstance().getReference("chat_images/peer/1.jpg");
        get(img.putBytes(new byte[1]));
        msg(MINE, "img", T0, "peer", "", get(img.getDownloadUrl()).toString());
        msg("users/peer/chats/me", "x", T0, "peer", "t", "");
        db.document("users/me/chats/peer").set(Map.of("user_receiver", "peer"));
        db.document("users/peer/chats/me").set(Map.of("user_receiver", "me"));
        List<Integer> batches = new ArrayList<>();
        // Counts removals per snapshot, so the list records how many documents each snapshot
        // removed.
        db.collection("users/me/chats/peer/chats").addSnapshotListener((q, e) -> {
            int n = 0;
            for (DocumentChange d : q.getDocumentChanges()) if (d.getType() == DocumentChange.Type.REMOVED) n++;
            if (n > 0) batches.add(n);
        });
        open("user_profile_uid", "peer");
        // Delete empties peer's copy and summary and toasts chat_deleted; clear then removes mine
        // and closes the screen.
        shadowOf(a).clickMenuItem(R.id.action_delete);
        waitFor(() -> docs("users/peer/chats/me/chats").isEmpty() && ShadowToast.showedToast(s(chat_deleted)));
        assertFalse(get(db.document("users/peer/chats/me").get()).exists());
        shadowOf(a).clickMenuItem(R.id.action_clear);
        waitFor(() -> a.isFinishing());
        // 1202 removals in groups of at most 500: 500, 500 and 202.
        assertEquals(List.of(500, 500, 202), batches);
        assertFalse(get(db.document("users/me/chats/peer").get()).exists());
        // Clearing also removed the uploaded image, so its link no longer resolves.
        assertFalse(img.getDownloadUrl().isSuccessful());
    }

    @Test
    public void promoOncePerProcess_skipBackgroundPurchase() {
        open("user_profile_uid", "peer");
        View decor = a.getWindow().getDecorView();
        // Kind 0 dismisses with maybe_later, kind 1 by tapping the overlay itself and kind 2 with
        // the purchase button; each must detach the overlay within a second.
        for (int kind = 0; kind < 3; kind++) {
            PromoStyles.shown = false; // as in a new process
            View button = null;
            // The promo does not show on every resume, so the test cycles pause and resume up to
            // 100 times until the purchase button appears.
            for (int i = 0; i < 100 && (button = find(decor, s(purchase_now))) == null; i++) c.pause().resume();
            View overlay = button;
            while (overlay.getParent() != decor) overlay = (View) overlay.getParent();
            (kind == 0 ? find(overlay, s(maybe_later)) : kind == 1 ? overlay : button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(overlay.getParent());
        }
        // The loop must have started the subscription screen, and the VIP menu item opens it
        // again.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.optionsMenu.findItem(R.id.action_vip).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_vip);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Without clearing shown, thirty more resumes show no promo.
        for (int i = 0; i < 30; i++) c.pause().resume();
        assertNull(find(decor, s(purchase_now)));
        // A paying user sees none.
        db.document("users/me/purchases/p").set(Map.of("product", "vip"));
        c.pause().resume();
        idle();
        PromoStyles.shown = false;
        for (int i = 0; i < 30; i++) c.pause().resume();
        assertNull(find(decor, s(purchase_now)));
    }

    @Test
    public void trimMemoryTrimsTheAdaptersCache() {
        msg(MINE, "a", T0, "peer", "hi", "");
        open("user_profile_uid", "peer");
        waitFor(() -> !a.messageAdapter.cache.messages.isEmpty());
        MessageAdapter m = a.messageAdapter;
        m.imageLoader.aspectRatios.put("u", 1f);
        // Level 20, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, drops image aspect ratios but keeps
        // cached messages; onLowMemory then empties the messages too.
        a.onTrimMemory(20);
        assertEquals(List.of(true, false), List.of(m.imageLoader.aspectRatios.isEmpty(), m.cache.messages.isEmpty()));
        a.onLowMemory();
        assertTrue(m.cache.messages.isEmpty());
    }

    @Test
    public void pagingCursorAndBounds() {
        for (int i = 0; i < 30; i++) msg(MINE, String.format("m%02d", i), T0 + i, "peer", "t" + i, "");
        open("user_profile_uid", "peer");
        // Of thirty messages, 25 are on the live page, so its oldest, m05, is the cursor.
        waitFor(() -> rows() == 25);
        // The live page's oldest snapshot is the cursor of the older page.
        assertEquals("m05", a.messageAdapter.cursor.getId());
        // No cursor, open upper bound (Long.MAX_VALUE): a query, not a Timestamp out of range.
        AtomicBoolean gate = new AtomicBoolean(true);
        // Each PageLoadTask clears gate when it is done.
        new PageLoadTask(a.messageAdapter, new ArrayList<>(), true, gate, null, Long.MAX_VALUE).run();
        waitFor(() -> !gate.get());
        // A time bound: the messages before it.
        gate.set(true);
        // The bound is in milliseconds, (T0 + 10) * 1000. Loading before it reaches m00 to m09, of
        // which m00 to m04 were not yet shown, bringing the rows to 30.
        new PageLoadTask(a.messageAdapter, new ArrayList<>(), true, gate, null, (T0 + 10) * 1000).run();
        waitFor(() -> !gate.get() && rows() == 30);
        // A forward load without a start time fetches nothing.
        gate.set(true);
        // Clears gate at once, without waiting on the looper.
        new PageLoadTask(a.messageAdapter, new ArrayList<>(), false, gate, null, 0).run();
        assertFalse(gate.get());
    }
}
