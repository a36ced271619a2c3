package home;

import com.chat.saudidating.Main.MainActivity;
import com.chat.saudidating.R;
import com.google.android.material.tabs.TabLayout;

/** Turns the pager to the selected tab and gives the selected tab the primary tint. */
public final class MainTabListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    // kind is not read: ActionRunnable passes only 0.
    public MainTabListener(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.binding.viewPager.setCurrentItem(tab.getPosition());
        activity.tintTab(tab, R.color.app_primary);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        activity.tintTab(tab, R.color.tab_unselected);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
