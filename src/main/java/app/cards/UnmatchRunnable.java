/*
 * Finishes a rewind after its batch commit succeeds. Mode 0 reposts itself in mode 1 onto the main
 * handler. Mode 1 moves index back one, drops the user from the message cache's entries and saves
 * them, then scrolls the card stack back using the rewind animator.
 */
package app.cards;

import com.chat.saudidating.java.cards.Cards;

import java.util.Set;

public final class UnmatchRunnable implements Runnable {

    public final int mode;
    public final CardsFragment host;
    public final String uid;

    public UnmatchRunnable(CardsFragment host, String uid, int mode) {
        this.mode = mode;
        this.host = host;
        this.uid = uid;
    }

    @Override
    public void run() {
        CardsFragment host = this.host;
        switch (mode) {
            case 0: {
                final String[] CACHE = CardsFragment.STRINGS;
                CardsFragment f = host;
                CardsFragment.MAIN_HANDLER.post(new UnmatchRunnable(f, uid, 1));
                break;
            }
            default: {
                CardsFragment f = host;
                String u = uid;
                MessageCache mc = f.messageCache;
                // index steps back whether or not a view is present.
                f.index--;
                if (u != null) {
                    ((Set) mc.entries).remove(u);
                    mc.persist();
                }
                if (f.binding != null) {
                    // Setting the 200 ms animator from CardsAction mode 0 first makes this scroll
                    // use it.
                    f.cardsLayout.swipeAnimator = f.swipeAnimator;
                    Cards cards = f.binding.cardsList;
                    // step back to the card before the current top one
                    cards.smoothScrollToPosition(cards.stackState.topPosition - 1);
                }
            }
        }
    }
}
