/*
 * Runs one of many small posted tasks. The constructor stores a target object and an integer kind,
 * and run switches on kind to cast the target and call into it. Most kinds just start a loader's
 * load. Others reset a purchase with a toast, build the main tab bar, refresh list rows, show a
 * toast, request a layout, re-apply a range, or clear a cache directory and fetch again. The
 * instance holds only its two final fields, so each instance always does the same task.
 */
package app.dispatch;

import android.content.res.Resources;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.Loves.LovesLoader;
import com.chat.saudidating.Main.MainActivity;
import com.chat.saudidating.Message.StableLinearLayoutManager;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Map;

import app.chat.messageui.ActivityCallbacks;
import chat.ItemPositions;

import widgets.Range;
import widgets.RangeView;

import downloads.CacheFiles;
import downloads.FileCache;

import events.ErrorSink;

import home.MainPagerAdapter;
import home.MainTabListener;

/**
 * Runs one of several posted tasks, picked by kind. target must be the type that kind casts to, or
 * the cast throws ClassCastException. Any kind without a case (2, 7, 8, negative or above 15)
 * falls to the FileCache branch.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Picks the branch in run and is fixed at construction.
     */
    public final int kind;

    /**
     * A null target passes the cast, but every branch then throws NullPointerException when it
     * dereferences it.
     */
    public final Object target;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                SubscriptionActivity activity = (SubscriptionActivity) target;

                // The toast and the purchase reset happen only while the active flag holds true;
                // when it is false this task does nothing.
                if (activity.active.get()) {
                    Toast.makeText(activity, 2131886994, Toast.LENGTH_SHORT).show();
                    activity.resetPurchase();
                }
                break;
            case 1:
                ((com.chat.saudidating.Favorite.FavoritesLoader) target).load();
                break;
            case 3:
                ((com.chat.saudidating.Likes.LikesLoader) target).load();
                break;
            case 4:
                ((LovesLoader) target).load();
                break;
            case 5:
                MainActivity mainActivity = (MainActivity) target;
                // With a null binding nothing is set up. Otherwise, with five pages and an
                // offscreen limit of four, every page stays in memory whichever one is shown.
                if (mainActivity.binding != null) {
                    ((TabLayout) mainActivity.binding.tabLayout).setTabGravity(TabLayout.GRAVITY_FILL);
                    ((ViewPager) mainActivity.binding.viewPager).setOffscreenPageLimit(4);
                    androidx.viewpager.widget.PagerAdapter _adapter = new MainPagerAdapter(mainActivity.fragmentManager());
                    ((ViewPager) mainActivity.binding.viewPager).setAdapter(_adapter);
                    // Adds exactly five tabs and reads TAB_TITLES and TAB_ICONS by position, so
                    // both arrays need at least five entries or this throws
                    // ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < 5; i++) {
                        TabLayout.Tab tab = ((TabLayout) mainActivity.binding.tabLayout).newTab();
                        String contentDesc = MainActivity.TAB_TITLES[i];
                        tab.setText(contentDesc);
                        int iconRes = MainActivity.TAB_ICONS[i];
                        // A missing icon resource is swallowed, so the tab is still added with its
                        // text only.
                        try {
                            tab.setIcon(iconRes);
                        } catch (Resources.NotFoundException ignored) {
                        }
                        ((TabLayout) mainActivity.binding.tabLayout).addTab(tab);
                        // The middle tab (index 2) gets a different color resource from the other
                        // four.
                        int colorInt = i == 2 ? 2131099719 : 2131099733;
                        mainActivity.tintTab(tab, colorInt);
                    }

                    // Tab selections go to MainTabListener, and page swipes move the selected tab
                    // through TabLayoutOnPageChangeListener, so the tabs and pages stay in step in
                    // both directions.
                    MainTabListener listener = new MainTabListener(mainActivity, 0);
                    ((TabLayout) mainActivity.binding.tabLayout).addOnTabSelectedListener(listener);
                    ((ViewPager) mainActivity.binding.viewPager).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) mainActivity.binding.tabLayout));
                    // Starts on the middle tab. getTabAt returns null only if fewer than three
                    // tabs exist, and the guard covers that case.
                    TabLayout.Tab tab = ((TabLayout) mainActivity.binding.tabLayout).getTabAt(2);
                    if (tab != null) {
                        tab.select();
                    }
                }
                break;
            case 6:
                ((com.chat.saudidating.Matches.MatchesLoader) target).load();
                break;
            case 9:
                final ItemPositions itemPositions = (ItemPositions) target;
                for (Map.Entry<String, Integer> entry : itemPositions.positions.entrySet()) {
                    // Only entries with a non-negative position are refreshed. For example, {a=3,
                    // b=-1} refreshes only a, at index 3. A null value throws when it is unboxed.
                    if ((Integer) entry.getValue() >= 0) {
                        String userId = (String) entry.getKey();
                        Integer index = (Integer) entry.getValue();
                        itemPositions.refresh(index, userId);
                    }
                }
                break;
            case 10:
                final ActivityCallbacks cbs = (ActivityCallbacks) target;
                cbs.activity.showToastById(2131886386);
                break;
            case 11:
                final StableLinearLayoutManager stableLinearLayoutManager = (StableLinearLayoutManager) target;
                // Clears the pending flag before asking for a layout, so a later post can schedule
                // another pass. The request is skipped when no RecyclerView is attached.
                stableLinearLayoutManager.layoutPending = false;
                if (stableLinearLayoutManager.recyclerView != null) {
                    stableLinearLayoutManager.requestLayout();
                }
                break;
            case 12:
                ((com.chat.saudidating.Nopes.NopesLoader) target).load();
                break;
            case 13:
                ((app.posts.PostsAdapter) target).load();
                break;
            case 14:
                // Here target is an ErrorSink whose payload must be a RangeView. The view
                // re-applies its own current range start, length and end.
                RangeView rangeView = (RangeView) ((ErrorSink) target).payload;
                final Range range = rangeView.range;
                rangeView.applyRange(range.start, range.length, range.end);
                break;
            case 15:
                ((app.posts.PostsFragment) target).load();
                break;
            default:
                FileCache cache = (FileCache) target;
                // Deletes the cache directory first, then fetches the pending URL again if one is
                // set, passing null as the second argument. With no pending URL, only the delete
                // happens.
                CacheFiles.delete((File) cache.cacheDir);
                String url = (String) cache.pendingUrl;
                if (url != null) {
                    cache.fetch(url, null);
                }
                break;
        }
    }
}
