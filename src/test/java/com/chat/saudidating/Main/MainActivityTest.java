/*
 * Checks MainActivity's five tabs and their pager, the likes tab, and MatchesActivity, and renders
 * the start screen to target/main-screen.png. Before each test an 8x8 PNG is written to a temp
 * file and users/ME is stored with it as the thumbnail, where ME is the stub.auth.uid property or
 * "me". The list tests seed likes or matches with put() and open a screen. row() then waits for a
 * first row whose name and picture have loaded, and opensChatWith() checks that clicking it starts
 * MessageActivity for the right uid.
 */
package com.chat.saudidating.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Likes.UsersFragment;
import com.chat.saudidating.Matches.MatchesActivity;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.SignedInTest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start screen on data in the Firestore stand-in. screen() is the README's run command:
 * mvn -B test -Dtest=MainActivityTest#screen -Dstub.auth.uid=UID
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends SignedInTest {
    static final String ME = System.getProperty("stub.auth.uid", "me");
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    String photo;

    @Before
    public void myProfile() throws Exception {
        System.setProperty("stub.auth.uid", ME);
        File f = File.createTempFile("photo", ".png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        photo = Uri.fromFile(f).toString();
        put("users/" + ME, "user_name", "Me", "user_thumb", photo, "user_gender", "Male", "show_gender", "Woman");
    }

    void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // kv alternates keys and values and must have even length: put(p, "a", 1, "b", 2) stores
        // {a=1, b=2}.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        db.document(path).set(m);
    }

    MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count reaches 5 only once every tab has been built.
        waitFor(() -> a.binding.tabLayout.getTabCount() == 5);
        return a;
    }

    // The first row of a list page, once its name and photo are in
    View row(Fragment page) {
        RecyclerView list = page.requireView().findViewById(R.id.users_list);
        waitFor(() -> {
            // Measured and laid out by hand at 480x800 on each poll so the RecyclerView creates
            // its child views without a drawn window.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View r = list.getChildAt(0);
            // The row counts as ready only with a non-empty name and a BitmapDrawable photo,
            // meaning the image has decoded.
            return r != null && ((TextView) r.findViewById(R.id.user_name)).getText().length() > 0
                    && ((ImageView) r.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable;
        });
        return list.getChildAt(0);
    }

    void opensChatWith(Activity a, View row, String uid, String name) {
        assertEquals(name, ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        row.performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid, chat.getStringExtra("user_profile_uid"));
    }

    @Test
    public void start_fiveTabsMiddleSelectedAndPagesFollowTabs() {
        MainActivity a = open();
        TabLayout tabs = a.binding.tabLayout;
        for (int i = 0; i < 5; i++) {
            assertEquals(MainActivity.TAB_TITLES[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The middle tab, index 2, is selected at start, and tab and pager then follow each other
        // both ways.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, a.binding.viewPager.getCurrentItem());
        tabs.getTabAt(0).select();
        assertEquals(0, a.binding.viewPager.getCurrentItem());
        a.binding.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, tabs.getSelectedTabPosition());
    }

    @Test
    public void likesTab_showsWhoLikedMeAndOpensTheChat() {
        // Ann is dated 100 s and Old 50 s, so the first row must be Ann, the newer like.
        put("users/" + ME + "/likes/ann", "likes_on", new Timestamp(100, 0), "likes_nm", "Ann", "likes_im", photo);
        put("users/" + ME + "/likes/old", "likes_on", new Timestamp(50, 0), "likes_nm", "Old", "likes_im", photo);
        MainActivity a = open();
        a.binding.tabLayout.getTabAt(3).select();
        Fragment page = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof UsersFragment && f.requireArguments().getInt("kind") == 3) page = f;
        opensChatWith(a, row(page), "ann", "Ann");
    }

    @Test
    public void matchesScreen_showsMyMatchesWithTheirProfiles() {
        put("users/bob", "user_name", "Bob", "user_thumb", photo);
        // The match record only holds a date; the name and photo shown come from users/bob.
        put("users/" + ME + "/matches/bob", "likes_on", new Timestamp(100, 0));
        MatchesActivity m = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        opensChatWith(m, row(m.getSupportFragmentManager().getFragments().get(0)), "bob", "Bob");
    }

    @Test
    public void screen() throws Exception {
        MainActivity a = open();
        // Waits for the middle page, then lets two seconds of posted work run so images load
        // before drawing.
        waitFor(() -> a.binding.viewPager.getCurrentItem() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image is the whole window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
