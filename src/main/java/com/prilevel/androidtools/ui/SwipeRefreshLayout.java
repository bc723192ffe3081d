package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom SwipeRefreshLayout class that decides whether the child can scroll up from the set view,
 * if it is visible.
 */

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    private View _view = null;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // With no view set, or the view not visible, this reports that it cannot scroll up, so a
        // pull always starts a refresh. -1 checks toward the top.
        return _view != null && _view.getVisibility() == View.VISIBLE && _view.canScrollVertically(-1);
    }

    public void setView(View view) {
        _view = view;
    }
}
