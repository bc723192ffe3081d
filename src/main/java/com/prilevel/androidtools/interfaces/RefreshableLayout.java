/*
 * Exposes the SwipeRefreshLayout that a screen or view holds.
 */
package com.prilevel.androidtools.interfaces;

import com.prilevel.androidtools.ui.SwipeRefreshLayout;

public interface RefreshableLayout {
    SwipeRefreshLayout getSwipeRefreshLayout();
}
