package com.prilevel.androidtools.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import com.prilevel.androidtools.ui.SwipeRefreshLayout;

/**
 * Wraps an existing view in a SwipeRefreshLayout that fills its parent.
 */
public class SwipeRefreshLayoutHelper {
    /**
     * Create a SwipeRefreshLayout that wraps the given view and fills its parent.
     *
     * @param view the view that will be added to the SwipeRefreshLayout
     * @return the newly created SwipeRefreshLayout
     */
    public SwipeRefreshLayout getView(Context context, View view) {
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(context);
        // The wrapped view must not already have a parent, or addView throws.
        swipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A newly created view has no layout params, so they are set here to make it fill whatever
        // parent it is added to.
        swipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeRefreshLayout;
    }

    /**
     * Create a SwipeRefreshLayout with the given color scheme.
     *
     * @param view   the view that will be added to the SwipeRefreshLayout
     * @param colors the array of Id int of the color resource's
     * @return the newly created SwipeRefreshLayout
     */
    public SwipeRefreshLayout getView(Context context, View view, @ColorRes int... colors) {
        SwipeRefreshLayout swipeRefreshLayout = getView(context, view);
        // colors are color resource ids, not color values.
        swipeRefreshLayout.setColorSchemeResources(colors);
        return swipeRefreshLayout;
    }
}
