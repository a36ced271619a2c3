/*
 * Runs ActionRunnable kinds on targets the test builds itself and checks the visible effect of
 * each: kind 9 trims a message cache, kinds 4 and 12 load a users list, kind 0 shows a purchase
 * timeout toast, kind 11 relayouts a list, and kind 16 clears a file cache and fetches again. It
 * also checks that ActivityCallbacks kind 0's failure shows the peer profile toast.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.Likes.UsersAdapter;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.Message.StableLinearLayoutManager;
import com.chat.saudidating.R;
import com.chat.saudidating.SignedInTest;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.messageui.ActivityCallbacks;
import app.chat.messageui.CachedMessage;
import app.chat.messageui.MessageCache;
import cache.CacheTask;
import downloads.FileCache;

/** The kinds the app posts, each run on the target its poster hands over. */
@RunWith(RobolectricTestRunner.class)
public class ActionRunnableTest extends SignedInTest {
    final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    public void kind9_trimsTheMessageCacheToItsCapOldestFirst() {
        MessageCache cache = new MessageCache();
        // MAX + 2 entries with rising times, so m0 and m1 are the two oldest.
        for (int i = 0; i < MessageCache.MAX + 2; i++) {
            CachedMessage m = new CachedMessage();
            m.id = "m" + i;
            m.timeMillis = 1000L + i;
            cache.entries.put(m.id, m);
            cache.sortedEntries.put(MessageCache.sortKey(m.id, m.timeMillis), m);
            new CacheTask(cache, m.id, m, 17).run();
        }
        new ActionRunnable(cache, 9).run();
        assertEquals(MessageCache.MAX, cache.entries.size());
        // Trimming drops the oldest first, so m1 is gone and m2 is kept, and the positions map
        // ends up empty.
        assertFalse(cache.entries.containsKey("m1"));
        assertTrue(cache.entries.containsKey("m2"));
        assertTrue(cache.positions.isEmpty());
    }

    @Test
    public void lovesAndNopesLoadWithNamesFromTheProfiles() {
        db.document("users/ann").set(Collections.singletonMap("user_name", "Ann"));
        db.document("users/me/liked/ann").set(Collections.singletonMap("likes_on", new Timestamp(1, 0)));
        db.document("users/me/noped/ann").set(Collections.singletonMap("user_noped", new Timestamp(1, 0)));
        // ann appears in both liked and noped, so each kind finds one row and takes its name from
        // users/ann.
        for (int kind : new int[] {4, 12}) {
            UsersAdapter adapter = new UsersAdapter(RuntimeEnvironment.getApplication(), kind);
            new ActionRunnable(adapter.loader, kind).run();
            waitFor(() -> adapter.rows.size() == 1 && "Ann".equals(adapter.rows.get(0)[1]));
        }
    }

    @Test
    public void screenKinds_timeoutToastRelayoutAndProfileFailure() {
        SubscriptionActivity s = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Marked active so the toast is shown.
        s.active.set(true);
        new ActionRunnable(s, 0).run();
        assertEquals(s.getString(R.string.purchase_timed_out), ShadowToast.getTextOfLatestToast());

        RecyclerView list = new RecyclerView(s);
        StableLinearLayoutManager layout = new StableLinearLayoutManager(s);
        list.setLayoutManager(layout);
        layout.recyclerView = list;
        layout.layoutPending = true;
        // Kind 11 clears layoutPending and asks the RecyclerView for a new layout.
        new ActionRunnable(layout, 11).run();
        assertFalse(layout.layoutPending);
        assertTrue(list.isLayoutRequested());

        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("user_profile_uid", "ann")).setup().get();
        new ActivityCallbacks(chat, 0).onFailure();
        waitFor(() -> chat.getString(R.string.peer_profile_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void defaultKind_clearsTheFileCacheAndFetchesThePendingUrlAgain() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile(), src = File.createTempFile("src", ".bin");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        FileCache cache = new FileCache(dir);
        File stale = new File(dir, "stale");
        Files.write(stale.toPath(), new byte[] {9});
        // A file Uri lets the fetch run without a network.
        cache.pendingUrl = Uri.fromFile(src).toString();
        new ActionRunnable(cache, 16).run();
        // Clearing the cache deletes the stale file.
        assertFalse(stale.exists());
        File fetched = cache.fileFor(cache.pendingUrl);
        waitFor(fetched::exists);
        // The refetched file holds the source's bytes.
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, Files.readAllBytes(fetched.toPath())));
    }
}
