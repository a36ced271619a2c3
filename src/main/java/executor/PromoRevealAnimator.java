package executor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/** After the card's first layout: a card taller than maxHeight gets a scroll area that fits. */
public final class PromoRevealAnimator implements Runnable {
    public final View card;
    public final int maxHeight, headerHeight;
    public final ScrollView scroll;

    public PromoRevealAnimator(View card, int maxHeight, ScrollView scroll, int headerHeight) {
        this.card = card;
        this.maxHeight = maxHeight;
        this.scroll = scroll;
        this.headerHeight = headerHeight;
    }

    @Override public void run() {
        if (card.getHeight() <= maxHeight) return;
        ViewGroup.LayoutParams lp = scroll.getLayoutParams();
        lp.height = maxHeight - headerHeight;
        scroll.setLayoutParams(lp);
    }
}
