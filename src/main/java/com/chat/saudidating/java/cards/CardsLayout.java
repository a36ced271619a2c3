/*
 * The layout, drag and run() share state.status, moving and topPosition. Every card animation ends
 * in run(), which returns to idle. After a leave, run() also moves topPosition on by one, lays out
 * again and tells the host. smoothScrollToPosition acts only when idle, and drag refuses a card
 * that is leaving or coming back.
 */
package com.chat.saudidating.java.cards;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.SwipeAnimation;
import app.cards.CardsFragment;
import app.swipe.SwipeDirection;

/**
 * Lays out the top maxShow cards from state.topPosition, full size. smoothScrollToPosition(top + 1)
 * sends the top card off in swipeAnimator's direction, smoothScrollToPosition(top - 1) brings the
 * previous card back from swipeAnimator's direction. A drag turns the top card up to maxDegree; let
 * go past one degreeStep it leaves left or right, else it settles back. The host hears of every card
 * that left.
 */
public final class CardsLayout extends RecyclerView.LayoutManager implements Runnable {

    /** Shared with Cards.stackState. status: 0 idle, 1 dragged or settling back, 2 leaving, 3 coming back. */
    public static final class State {
        /**
         * The index of the card on top; earlier positions are no longer shown.
         */
        public int topPosition;
        public int status;
    }

    /**
     * After setLayoutManager, Cards.stackState points to this same object.
     */
    public final State state = new State();
    public final CardsFragment host;
    // CardsAction sets all but stackSize, which it reads.
    public int maxShow, stackMode, stackSize = 3;
    /**
     * degreeStep is compared with the rotation from degrees(). With maxDegree 20 and degreeStep
     * 10, a card leaves once dragged past half the width.
     */
    public float maxDegree, degreeStep;
    public SwipeAnimation swipeAnimator;
    /**
     * The card being dragged or animated. Layout leaves its transforms alone.
     */
    public View moving;
    /**
     * Handed to the host when the leave ends.
     */
    public SwipeDirection leaving;
    /**
     * The finger's offset from the card's translation at touch-down.
     */
    public float downX, downY;

    public CardsLayout(Context context, CardsFragment host) {
        this.host = host;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State rs) {
        // Every pass scraps all views and adds back only topPosition to end − 1. With top 5,
        // maxShow 3 and 7 items, end is 7, and positions 6 then 5 are added.
        detachAndScrapAttachedViews(recycler);
        int end = Math.min(state.topPosition + maxShow, rs.getItemCount());
        // From the bottom of the stack up, so the top card is drawn last.
        for (int i = end - 1; i >= state.topPosition; i--) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            layoutDecoratedWithMargins(v, getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + getDecoratedMeasuredWidth(v), getPaddingTop() + getDecoratedMeasuredHeight(v));
            // Resets a recycled view that once flew off; the moving card keeps its drag or
            // animation.
            if (v != moving) {
                v.setTranslationX(0);
                v.setTranslationY(0);
                v.setRotation(0);
                v.setAlpha(1);
            }
        }
        // After a back scroll the returning card starts its animation once it is laid out.
        // comeBack sets moving, so later passes don't start it again.
        if (state.status == 3 && moving == null && state.topPosition < end) comeBack(top());
    }

    public View top() {
        // The last child added is the top card. Returns null past the end or when there are no
        // children.
        return state.topPosition < getItemCount() && getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State rs, int position) {
        // Ignored while an animation runs or before swipeAnimator is set. Positions other than top
        // ± 1 do nothing.
        if (state.status != 0 || swipeAnimator == null) return;
        if (position == state.topPosition + 1) {
            leave(top(), swipeAnimator.direction, swipeAnimator.duration, swipeAnimator.interpolator);
        } else if (position == state.topPosition - 1 && position >= 0) {
            // topPosition drops before the layout, so the next pass includes the returning card.
            state.topPosition = position;
            state.status = 3;
            requestLayout();
        }
    }

    public void leave(View v, SwipeDirection dir, int duration, Interpolator interpolator) {
        // Null when no card is left.
        if (v == null) return;
        moving = v;
        leaving = dir;
        state.status = 2;
        // At 1.5 times the size the card is fully off screen; a width of 1000 sends it to ±1500.
        // Top and bottom keep the x position and turn the rotation to 0.
        float w = getWidth() * 1.5F, h = getHeight() * 1.5F;
        v.animate()
                .translationX(dir == SwipeDirection.Left ? -w : dir == SwipeDirection.Right ? w : v.getTranslationX())
                .translationY(dir == SwipeDirection.Top ? -h : dir == SwipeDirection.Bottom ? h : v.getTranslationY())
                .rotation(dir == SwipeDirection.Left ? -maxDegree : dir == SwipeDirection.Right ? maxDegree : 0)
                .setDuration(duration).setInterpolator(interpolator).withEndAction(this);
    }

    /**
     * Starts one full width or height away on the animator's side and slides to 0. run then sees
     * status 3 and resets it without advancing.
     */
    public void comeBack(View v) {
        SwipeDirection from = swipeAnimator.direction;
        moving = v;
        v.setTranslationX(from == SwipeDirection.Left ? -getWidth() : from == SwipeDirection.Right ? getWidth() : 0);
        v.setTranslationY(from == SwipeDirection.Top ? -getHeight() : from == SwipeDirection.Bottom ? getHeight() : 0);
        v.setRotation(0);
        v.setAlpha(1);
        v.animate().translationX(0).translationY(0).setDuration(swipeAnimator.duration)
                .setInterpolator(swipeAnimator.interpolator).withEndAction(this);
    }

    public boolean drag(MotionEvent e) {
        View v = top();
        // Status 2 or 3 means an animation owns the card. Returning false leaves the touch
        // unhandled.
        if (v == null || state.status > 1) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The end action doesn't run for a cancelled animation, so the card caught
                // mid-settle stays with status 1.
                v.animate().cancel();
                moving = v;
                state.status = 1;
                // Keeps the offset so the card doesn't jump to the finger. A touch at x 300 on a
                // card moved by 50 gives downX 250.
                downX = e.getX() - v.getTranslationX();
                downY = e.getY() - v.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(e.getX() - downX);
                v.setTranslationY(e.getY() - downY);
                v.setRotation(degrees(v.getTranslationX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float r = degrees(v.getTranslationX());
                // CANCEL always settles back. With width 1000 and maxDegree 20, dx 600 gives 12°,
                // which leaves to the right when degreeStep is 10.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(r) > degreeStep) {
                    SwipeAnimation a = r < 0 ? host.leftAnim : host.rightAnim;
                    // A fling leaves at half the animator's duration.
                    leave(v, a.direction, a.duration / 2, a.interpolator);
                } else {
                    // Ends in run with status 1, which only resets to idle.
                    v.animate().translationX(0).translationY(0).rotation(0).setDuration(200).withEndAction(this);
                }
                return true;
            default:
                return true;
        }
    }

    public float degrees(float dx) {
        // Clamps dx/width to [−1, 1]; dx 1500 on width 1000 gives the full maxDegree.
        return Math.max(-1.0F, Math.min(1.0F, dx / getWidth())) * maxDegree;
    }

    /** End of the running card animation. */
    @Override
    public void run() {
        // Read before the reset, because requestLayout and the host call may start new work.
        View v = moving;
        int status = state.status;
        moving = null;
        state.status = 0;
        if (status == 2) {
            // Hidden until the next layout pass recycles it.
            v.setAlpha(0);
            state.topPosition++;
            requestLayout();
            // topPosition − 1 is the index of the card that just left.
            host.onCardSwiped(leaving, state.topPosition - 1);
        }
    }
}
