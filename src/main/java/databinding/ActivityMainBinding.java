/*
 * Inflates activity_main without a parent and looks up the tab layout and the pager once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.chat.saudidating.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityMainBinding {
    public final View root;

    public final TabLayout tabLayout;

    public final ViewPager viewPager;

    public ActivityMainBinding(View root) {
        this.root = root;
        this.tabLayout = root.findViewById(R.id.main_tabs);
        this.viewPager = root.findViewById(R.id.main_pager);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // No parent is given, so setContentView supplies the root's layout params.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
