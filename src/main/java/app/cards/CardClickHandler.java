/*
 * Handles the five card buttons, with the mode choosing which one: 0 and 1 swipe left or right, 2
 * sends a super like, 3 rewinds the last card and 4 opens the matches screen. The first three
 * check swipeLimiter first and show the upgrade prompt instead when it is limited. Rewind writes
 * through the fragment's commit with UserBatchWriter mode 1, and on success UnmatchRunnable moves
 * the card stack back.
 */
package app.cards;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chat.saudidating.Matches.MatchesActivity;
import com.chat.saudidating.Users.UsersClass;

import app.swipe.SwipeDirection;

public final class CardClickHandler implements View.OnClickListener {

    public final int mode;
    public final CardsFragment host;

    public CardClickHandler(CardsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        CardsFragment host = this.host;
        switch (mode) {
            case 0: {
                // pass button (swipe left)
                final String[] CACHE = CardsFragment.STRINGS;
                CardsFragment f = host;
                SwipeDirection dir = SwipeDirection.Left;
                if (f.swipeLimiter.isLimited()) {
                    f.showUpgrade();
                } else {
                    f.swipe(dir);
                }
                break;
            }
            case 1: {
                // like button (swipe right)
                final String[] CACHE = CardsFragment.STRINGS;
                CardsFragment f = host;
                SwipeDirection dir = SwipeDirection.Right;
                if (f.swipeLimiter.isLimited()) {
                    f.showUpgrade();
                } else {
                    f.swipe(dir);
                }
                break;
            }
            case 2: {
                // super like button
                CardsFragment f = host;
                if (f.swipeLimiter.isLimited()) {
                    f.showUpgrade();
                } else if (!f.isSwiping() && f.index < f.users.size()) f.like(((UsersClass) f.users.get(f.index)).getUser_uid(), true);
                break;
            }
            case 3: {
                // rewind button
                final CardsFragment f = host;
                // Rewind needs a card behind the top one. With index 3 the card brought back is
                // users[2], so index must be at least 1 and users must hold index-1.
                if (f.index <= 0 || !f.isReady() || f.users.size() <= f.index - 1)
                    return;
                // A card still flying has not moved index yet, so index-1 is not the card to bring back.
                if (f.isSwiping()) return;
                final String prev = ((UsersClass) f.users.get(f.index - 1)).getUser_uid();
                if (prev == null) return;
                // UserBatchWriter mode 1 deletes the records tied to that user, and only after
                // that commit succeeds does UnmatchRunnable step index and the view back.
                f.commit(new UserBatchWriter(f, prev, 1), new UnmatchRunnable(f, prev, 0));
                break;
            }
            default: {
                final String[] CACHE = CardsFragment.STRINGS;
                // matches button
                Fragment f = host;
                // requireContext throws if the fragment is not attached.
                f.startActivity(new Intent(f.requireContext(), MatchesActivity.class));
            }
        }
    }
}
