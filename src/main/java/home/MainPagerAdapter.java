/*
 * Creates a new fragment when the pager asks for a page. Positions 0 to 2 are posts, chats and
 * cards, and the last two pages are both built by UsersFragment.of, with 3 and 6.
 */
package home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.chat.saudidating.Likes.UsersFragment;

import app.cards.CardsFragment;
import app.chats.ui.ChatsFragment;
import app.posts.PostsFragment;

/** The five pages of MainActivity, in the order of MainActivity.TAB_TITLES. */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        // Only the page on screen reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PostsFragment();
            case 1:
                return new ChatsFragment();
            case 2:
                return new CardsFragment();
            case 3:
                return UsersFragment.of(3);
            // Every position other than 0 to 3, which includes 4, gives the last page.
            default:
                return UsersFragment.of(6);
        }
    }

    @Override
    public int getCount() {
        // This count must match the cases above and the tab titles.
        return 5;
    }
}
