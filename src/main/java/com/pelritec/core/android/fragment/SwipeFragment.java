/*
 * Base class for fragments whose view is handed to SwipeRefreshLayoutHelper, with _main exposed as
 * a RefreshableLayout.
 */
package com.pelritec.core.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.helper.SwipeRefreshLayoutHelper;
import com.prilevel.androidtools.interfaces.RefreshableLayout;
import com.prilevel.androidtools.ui.SwipeRefreshLayout;

public abstract class SwipeFragment extends MainFragment implements RefreshableLayout {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new SwipeRefreshLayoutHelper().getView(inflater.getContext(), _main);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // The cast needs _main to be a SwipeRefreshLayout whenever this is called.
        return (SwipeRefreshLayout) _main;
    }
}
