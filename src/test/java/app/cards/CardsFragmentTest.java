/*
 * Drives MainActivity's cards tab under Robolectric against Firestore documents that the helpers
 * write, checking which profiles are shown, what each button or drag writes, rewind, matches, a
 * failed write's retry and the batch writers' documents. Every test starts unpaid with users/me
 * set to a man in Riyadh who wants women, and tests that need the buttons call subscribe() first.
 * open() builds the activity and blocks until the cards fragment has finished loading and has
 * either no users or a settled top card; only then are f and b set, so a test must call open() or
 * two() before touching them. Documents are read back synchronously with read().
 */
package app.cards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.Main.MainActivity;
import com.chat.saudidating.Matches.MatchesActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.SignedInTest;
import com.chat.saudidating.Users.UsersClass;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cards tab of MainActivity; "me" is a man from Riyadh who wants women. */
@RunWith(RobolectricTestRunner.class)
public class CardsFragmentTest extends SignedInTest {
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    ActivityController<MainActivity> main;
    CardsFragment f;
    CardsBinding b;

    /**
     * Runs before each test. A test that calls me() again replaces users/me as a whole, so it
     * loses show_gender unless it passes it again, as the first filter test relies on.
     */
    @Before
    public void unpaidManWhoWantsWomen() {
        BillingClient.setPaidForTest(false);
        me("show_gender", "Woman");
    }

    /**
     * setPaidForTest is a static setting, so it is cleared after each test as well; otherwise a
     * subscribing test would leave the next one paid.
     */
    @After
    public void unpay() {
        BillingClient.setPaidForTest(false);
    }

    /**
     * kv alternates key and value, so put("users/x", "a", 1) writes {a=1}; with no pairs it writes
     * an empty document. set replaces the whole document rather than merging.
     */
    void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        db.document(path).set(m);
    }

    /**
     * The extra pairs go after the base ones and are put into the map in order, so a repeated key
     * wins: me("user_city", "Jeddah") would move me out of Riyadh.
     */
    void me(Object... more) {
        List<Object> kv = new ArrayList<>(Arrays.asList("user_name", "Me", "user_thumb", "my.png", "user_gender", "Male",
                "user_city", "Riyadh", "user_state", "Central", "user_country", "SA", "user_online", 50));
        kv.addAll(Arrays.asList(more));
        put("users/me", kv.toArray());
    }

    // place: city/state/country
    void user(String uid, String gender, String place, int online) {
        // place needs at least three parts or p[2] throws; "Jeddah/Western/SA" gives city Jeddah,
        // state Western, country SA. The name is "N" + uid, which is what top() reads, so user "a"
        // shows as "Na".
        String[] p = place.split("/");
        put("users/" + uid, "user_name", "N" + uid, "user_thumb", uid + ".png", "user_gender", gender,
                "user_city", p[0], "user_state", p[1], "user_country", p[2], "user_online", online);
    }

    void woman(String uid, int online) {
        // Same city, state and country as me, so only gender and online time set her apart.
        user(uid, "Female", "Riyadh/Central/SA", online);
    }

    /**
     * b has the higher user_online, and higher comes first (see the "b,a" filter result), so b is
     * the top card and a is next; this is why tests expect "Na" after one swipe.
     */
    void two() {
        woman("a", 30);
        woman("b", 40);
        open();
    }

    Map<String, Object> read(String path) {
        // getData() is null for a missing document, which is how the tests check that a swipe or
        // rewind wrote or deleted a path.
        return db.document(path).get().getResult().getData();
    }

    void idle(long ms) {
        // Advances the main looper clock by ms, running every task and animation frame due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The paid flag is set before the purchase click so the buy goes through; idle(0) runs what
     * setup and the click post, and the activity is then torn down so only MainActivity stays
     * running.
     */
    void subscribe() {
        BillingClient.setPaidForTest(true);
        ActivityController<SubscriptionActivity> s = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        idle(0);
        s.get().findViewById(R.id.subscription_buy_vip).performClick();
        idle(0);
        s.pause().stop().destroy();
    }

    void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // f is assigned inside the condition. loadState 2 is the finished state, and top() is null
        // mid-swipe, so this waits for a settled card unless the list came back empty.
        waitFor(() -> (f = cards()) != null && f.loadState.get() == 2 && (f.users.isEmpty() || top() != null));
        // The cards tab is pager page 2.
        assertEquals(2, main.get().binding.viewPager.getCurrentItem());
        // Cleared so that started() only sees activities launched by the test's own clicks.
        shadowOf(main.get()).clearNextStartedActivities();
        b = f.binding;
    }

    CardsFragment cards() {
        // Returns null until the fragment has been attached, which the wait in open() relies on.
        for (Object o : main.get().getSupportFragmentManager().getFragments())
            if (o instanceof CardsFragment) return (CardsFragment) o;
        return null;
    }

    String top() {
        View v = f.cardsLayout.top();
        // Returns null while a card is moving, so a wait on top() passes only once the next card
        // has settled.
        return v == null || f.isSwiping() ? null : ((TextView) v.findViewById(R.id.cards_item_name)).getText().toString();
    }

    String started() {
        // Takes the oldest activity started since open() cleared the queue.
        return shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName();
    }

    String shown() {
        // Uids in display order, joined like "b,a".
        return f.users.stream().map(UsersClass::getUser_uid).collect(Collectors.joining(","));
    }

    // the top card's offset part way through its flight
    float[] tap(View button) {
        // The card is captured before the click because after it top() may already point at the
        // next card.
        View card = f.cardsLayout.top();
        button.performClick();
        // 300 ms leaves the card part way along its path; the sign of the offset gives the
        // direction: negative x is left, positive x right, negative y up.
        idle(300);
        return new float[] {card.getTranslationX(), card.getTranslationY()};
    }

    void drag(float part) {
        View c = b.cardsList;
        // Drags from the list's centre by part of its width: with width 1000 and part 0.6, dx is
        // 600, and a negative part drags left.
        float x = c.getWidth() / 2f, y = c.getHeight() / 2f, dx = c.getWidth() * part;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN at the centre, then MOVE and UP at x + dx, 10 ms apart.
        for (int i = 0; i < 3; i++) c.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], i == 0 ? x : x + dx, y, 0));
        // Lets the fly-off or snap-back finish before the test checks top() or the writes.
        idle(500);
    }

    @Test
    public void myFiltersPickTheUsersAndAMissingShowGenderIsWrittenBack() {
        // me is rewritten without show_gender here, and show_location is a state, so a Jeddah
        // woman in Central still qualifies.
        me("show_location", "Central");
        user("a", "Female", "Jeddah/Central/SA", 30);
        woman("b", 40);
        woman("liked", 45);
        woman("passed", 46);
        user("man", "Male", "Riyadh/Central/SA", 60);
        user("west", "Female", "Jeddah/Western/SA", 60);
        put("users/me/liked/liked", "likes_on", 1);
        put("users/me/noped/passed", "user_noped", 1);
        open();
        // The man, the Western-state woman, the liked and the passed users are left out, and b
        // (online 40) comes before a (online 30).
        assertEquals("b,a", shown());
        assertEquals("Woman", read("users/me").get("show_gender"));
    }

    @Test
    public void passSendsTheCardLeftAndShowsTheNext() {
        subscribe();
        // b is on top, so the pass sends b left and leaves a.
        two();
        assertTrue(tap(b.passButton)[0] < 0);
        waitFor(() -> "Na".equals(top()));
        assertNotNull(read("users/me/noped/b"));
    }

    @Test
    public void likeSendsTheLastCardRightAndTheRippleShowsMyPhoto() throws Exception {
        subscribe();
        File photo = File.createTempFile("myphoto", ".png");
        // A real 8x8 PNG file, so the ripple has a photo that can actually be decoded from
        // user_image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        me("show_gender", "Woman", "user_image", Uri.fromFile(photo).toString());
        woman("a", 30);
        open();
        assertTrue(tap(b.likeButton)[0] > 0);
        // With a the only card, a like empties the deck and cardImage shows my photo.
        waitFor(() -> b.cardImage.getVisibility() == View.VISIBLE && b.cardImage.getDrawable() != null);
        assertNotNull(read("users/me/liked/a"));
        assertNotNull(read("users/a/likes/me"));
        assertEquals(View.VISIBLE, b.rippleView.getVisibility());
    }

    @Test
    public void superLikeSendsTheCardUpWithTheLikeWrites() {
        subscribe();
        two();
        // Negative y means the card flies upward; the writes checked are the same as for a like.
        assertTrue(tap(b.superLikeButton)[1] < 0);
        waitFor(() -> "Na".equals(top()));
        assertNotNull(read("users/me/liked/b"));
        assertNotNull(read("users/b/likes/me"));
    }

    @Test
    public void likingSomeoneWhoLikedMeIsAMatch() {
        subscribe();
        woman("a", 30);
        // An existing users/me/likes/a means a has liked me already, so my like turns into a match
        // written on both sides.
        put("users/me/likes/a", "likes_nm", "Na");
        open();
        b.likeButton.performClick();
        waitFor(() -> read("users/a/matches/me") != null && read("users/me/matches/a") != null);
        assertTrue(ShadowToast.showedToast("It's a match!"));
    }

    @Test
    public void rewindBringsThePreviousCardBackAndForgetsTheSwipe() {
        subscribe();
        two();
        b.passButton.performClick();
        waitFor(() -> "Na".equals(top()));
        // The test writes all five paths itself after the pass, so rewind's deletion of each can
        // be seen whichever of them the swipe wrote.
        String[] five = {"users/me/liked/b", "users/me/noped/b", "users/me/matches/b", "users/b/matches/me", "users/b/likes/me"};
        for (String p : five) put(p, "likes_on", 1);
        b.rewindButton.performClick();
        waitFor(() -> "Nb".equals(top()));
        for (String p : five) assertNull(p, read(p));
        assertEquals(0, f.index);
        // Rewind puts the index back to 0 and drops b from the fragment's messageCache.
        assertFalse(f.messageCache.entries.contains("b"));
    }

    @Test
    public void withoutASubscriptionTheButtonsOpenTheUpgradeScreenButDragsStillSwipe() {
        two();
        // Unpaid, each of the three buttons launches SubscriptionActivity instead of swiping.
        for (View v : new View[] {b.passButton, b.likeButton, b.superLikeButton}) {
            v.performClick();
            assertEquals(SubscriptionActivity.class.getName(), started());
        }
        // A tenth of the width is too short: the card snaps back and nothing is written.
        drag(0.1f);
        assertEquals("Nb", top());
        assertNull(read("users/me/noped/b"));
        assertNull(read("users/me/liked/b"));
        // 0.6 to the right likes b, which shows in b's likes and a becoming the top card; then 0.6
        // to the left passes a.
        drag(0.6f);
        waitFor(() -> read("users/b/likes/me") != null && "Na".equals(top()));
        drag(-0.6f);
        waitFor(() -> read("users/me/noped/a") != null);
    }

    @Test
    public void matchesButtonOpensTheMatches() {
        open();
        b.matchesButton.performClick();
        assertEquals(MatchesActivity.class.getName(), started());
    }

    @Test
    public void aFailedWriteShowsItsErrorAndItsRetryWritesAgain() {
        open();
        // the stand-in, like Firestore, refuses to update a missing document
        f.commit(w -> ((WriteBatch) w).update(db.document("users/gone"), "user_online", 1), () -> put("users/done"));
        int text = com.google.android.material.R.id.snackbar_text;
        waitFor(() -> main.get().findViewById(text) != null);
        // The snackbar text names the document path that could not be updated.
        assertTrue(((TextView) main.get().findViewById(text)).getText().toString().contains("users/gone"));
        // The document is created before the retry, so the second attempt succeeds and the success
        // callback then writes users/done.
        put("users/gone");
        main.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> read("users/done") != null);
        // Firestore returns whole numbers as Long, hence 1L.
        assertEquals(1L, read("users/gone").get("user_online"));
    }

    @Test
    public void profileLoaderFiltersByGenderAndPlaceMostRecentlyOnlineFirstWithoutMe() {
        user("man1", "Male", "Riyadh/Central/SA", 10);
        user("man2", "Male", "Jeddah/Western/SA", 20);
        user("woman", "Female", "Riyadh/Central/SA", 30);
        user("abroad", "Female", "Cairo/Cairo/EG", 40);
        open();
        // With show_gender Woman and no show_location set, both women are shown whatever their
        // country, newest online first.
        assertEquals("abroad,woman", shown());
        // show_gender, show_location (Riyadh is my city, SA my country), the users shown
        String[][] cases = {{"Man", "Anywhere", "man2,man1"}, {"Woman", "Riyadh", "woman"}, {"Everyone", "SA", "woman,man2,man1"}};
        for (String[] c : cases) {
            // Each case replaces users/me, then CardsAction kind 5 reloads; me (online 50, male)
            // never appears, even under Everyone.
            me("show_gender", c[0], "show_location", c[1]);
            new CardsAction(f, 5).run();
            waitFor(() -> f.loadState.get() == 2 && shown().equals(c[2]));
        }
    }

    @Test
    public void batchWritersWriteTheseDocuments() {
        open();
        // Each writer is committed with no follow-up callback; idle(0) lets the batches run before
        // the reads.
        f.commit(new UserBatchWriter(f, "x", 0), null);
        f.commit(new LikeBatchWriter(f, "Me", "my.png", "me", "x"), null);
        f.commit(new ProfileBatchWriter(f, "Me", "my.png", "x", "Nx", "x.png"), null);
        idle(0);
        assertEquals("[user_noped]", fields("users/me/noped/x"));
        assertEquals("[likes_on]", fields("users/me/liked/x"));
        assertEquals("[likes_im=my.png, likes_nm=Me, likes_on]", fields("users/x/likes/me"));
        assertEquals("[likes_im=x.png, likes_nm=Nx, likes_on]", fields("users/me/matches/x"));
        assertEquals("[likes_im=my.png, likes_nm=Me, likes_on]", fields("users/x/matches/me"));
        // The notification document has a generated id, so it is found as the first document of
        // its collection.
        assertEquals("[likes_by=me, likes_on, likes_to=x]", fields(db.collection("notifications/likes/notifications").get().getResult().getDocuments().get(0).getReference().getPath()));
    }

    // sorted, with the values but of timestamps
    String fields(String path) {
        // TreeMap sorts the keys so the string is stable: {likes_on=<timestamp>, likes_nm="Me"}
        // gives "[likes_nm=Me, likes_on]".
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : new TreeMap<>(read(path)).entrySet())
            out.add(e.getValue() instanceof String ? e.getKey() + "=" + e.getValue() : e.getKey());
        return out.toString();
    }

    @Test
    public void rewindNeedsASettledPreviousCardSuperLikeACardAndAFailedLoadFreesTheNext() {
        subscribe();
        two();
        // A rewind before any swipe has nothing to bring back; the pass that follows must still
        // work.
        b.rewindButton.performClick();
        b.passButton.performClick();
        waitFor(() -> "Na".equals(top()));
        // a rewind while the card flies is ignored
        b.passButton.performClick();
        b.rewindButton.performClick();
        // index 2 means both cards were passed despite the rewind, and cardImage shows because the
        // deck is empty.
        waitFor(() -> f.index == 2 && b.cardImage.getVisibility() == View.VISIBLE);
        assertNotNull(read("users/me/noped/b"));
        // A super like with no card left writes nothing, as the null liked/a shows.
        b.superLikeButton.performClick();
        idle(1000);
        assertNull(read("users/me/liked/a"));
        b.rewindButton.performClick();
        waitFor(() -> "Na".equals(top()));
        b.rewindButton.performClick();
        waitFor(() -> "Nb".equals(top()));
        // A third rewind at index 0 has no earlier card, so b stays on top.
        b.rewindButton.performClick();
        idle(1000);
        assertEquals(0, f.index);
        assertEquals("Nb", top());
        // A load in progress (state 1) is put back to 0 by the failure listener, so the next load
        // is free to start.
        f.loadState.set(1);
        new FailureListener(f, "Failed to load users", 1).onFailure(new Exception());
        assertEquals(0, f.loadState.get());
    }
}
