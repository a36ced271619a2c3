package com.chat.saudidating.Main;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.chat.saudidating.R;
import com.google.android.material.tabs.TabLayout;

import app.dispatch.ActionRunnable;
import databinding.ActivityMainBinding;

/** The start screen: five tabs over a pager, the cards in the middle (ActionRunnable kind 5). */
public final class MainActivity extends AppCompatActivity {
    // In pager order (MainPagerAdapter).
    public static String[] TAB_TITLES = {"Posts", "Chats", "Cards", "Likes", "Matches"};

    public static int[] TAB_ICONS = {R.drawable.tab_posts, R.drawable.tab_chats, R.drawable.tab_cards,
            R.drawable.tab_likes, R.drawable.tab_matches};

    public ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 5));
    }

    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    public void tintTab(TabLayout.Tab tab, int colorRes) {
        Drawable icon = tab.getIcon();
        // A colour filter, unlike a tint, survives the tint list TabLayout gives its icons.
        if (icon != null) {
            icon.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, colorRes), PorterDuff.Mode.SRC_IN));
        }
    }
}
