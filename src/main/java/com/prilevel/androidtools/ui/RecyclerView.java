/*
 * Extends RecyclerView so that an optional empty view and the list swap visibility depending on
 * whether the adapter has items. An observer registered on the current adapter re-runs the check
 * on onChanged, and setAdapter also runs it once right away.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom RecyclerView class with a predefined empty view that will be displayed and the list
 * hidden if the adapter is empty.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private View _emptyView;
    /**
     * Does nothing while the adapter or the empty view is null; with 0 items the empty view is
     * shown and the list hidden, otherwise the reverse.
     */
    private AdapterDataObserver _emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            if (adapter != null && _emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    _emptyView.setVisibility(VISIBLE);
                    setVisibility(GONE);
                }
                else {
                    _emptyView.setVisibility(GONE);
                    setVisibility(VISIBLE);
                }
            }
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first keeps a replaced adapter's changes from toggling visibility.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(_emptyObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(_emptyObserver);
        _emptyObserver.onChanged();
    }

    /**
     * Does not refresh visibility itself, so set it before setAdapter or the next onChanged.
     */
    public void setEmptyView(View view) {
        _emptyView = view;
    }
}
