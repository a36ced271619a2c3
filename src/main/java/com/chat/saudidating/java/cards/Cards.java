package com.chat.saudidating.java.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** The swipe-card stack: a RecyclerView laid out by CardsLayout, which also takes the drags of the top card. */
public final class Cards extends RecyclerView {

    public CardsLayout.State stackState = new CardsLayout.State();

    public Cards(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout moves the cards itself; the default item fade would fight it.
        setItemAnimator(null);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof CardsLayout) stackState = ((CardsLayout) layout).state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        LayoutManager layout = getLayoutManager();
        boolean handled = layout instanceof CardsLayout && ((CardsLayout) layout).drag(e);
        // The tab pager around the cards would take a sideways drag for itself.
        if (handled) getParent().requestDisallowInterceptTouchEvent(true);
        return handled;
    }
}
