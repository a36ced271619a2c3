package com.chat.saudidating.Message;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ActionRunnable;

/**
 * A LinearLayoutManager that survives the "inconsistency detected" crash a list gets when its data
 * changes during a layout: the layout is dropped and one fresh layout is posted (ActionRunnable 11).
 */
public final class StableLinearLayoutManager extends LinearLayoutManager {
    public boolean layoutPending;
    public RecyclerView recyclerView;

    public StableLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            if (!layoutPending && recyclerView != null) {
                layoutPending = true;
                recyclerView.post(new ActionRunnable(this, 11));
            }
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
