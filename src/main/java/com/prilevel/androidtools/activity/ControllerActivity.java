/*
 * Base activity that swaps in a language-adjusted context, records whether it is between onResume
 * and onStop, and saves the current fragment's enum ordinal when that fragment opts in. Activity
 * results and permission results are passed to the fragments through Functions after the framework
 * handles them. It also opens and closes a drawer and shows or hides an optional progress bar on
 * the UI thread. Subclasses assign _mainLayout, _menuFrame, _menuToggle and _menuAdapter;
 * menuToggle reads _mainLayout and _menuFrame without a null check, so they must be set before it
 * is called.
 */
package com.prilevel.androidtools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevel.androidtools.adapter.MainMenuAdapter;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.tools.Functions;

import java.util.ArrayList;

/**
 * Main activity class. All activity classes should extend this class.
 * Holds the menu drawer, the progress bar and forwards results to the fragments.
 */
public class ControllerActivity extends AppCompatActivity {
    /**
     * Bundle key for the ordinal of the current fragment's enum value, written in
     * onSaveInstanceState.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";
    /**
     * Shared controller from getInstance, asked for this activity's current fragment when state is
     * saved.
     */
    protected FragmentController _fragmentController = FragmentController.getInstance();
    protected DrawerLayout _mainLayout;
    protected FrameLayout _menuFrame;
    protected ActionBarDrawerToggle _menuToggle;
    protected ArrayList<MenuItemHolder> _menuList = new ArrayList<>();
    protected MainMenuAdapter _menuAdapter;
    /**
     * True from onResume until onStop, so it stays true while the activity is only paused.
     */
    protected boolean _isActive = false;
    private ProgressBar _progressBar;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is replaced before super receives it, so resources resolve through whatever
        // changeLanguage returns.
        super.attachBaseContext(Functions.getInstance().changeLanguage(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isActive = true;
        // Runs on every resume, not only the first.
        Functions.getInstance().checkGooglePlayService(this);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop so the flag is already false while the framework stops the
        // activity.
        _isActive = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        MainFragment mainFragment = _fragmentController.getFragment(this);
        // Nothing is written when there is no fragment or it declines saving, so the key is absent
        // from the bundle.
        if (mainFragment != null && mainFragment.isSaveInstance()) {
            // Only the ordinal is stored, so reading it back depends on the enum's constant order
            // staying the same.
            outState.putInt(CURRENT_FRAGMENT, mainFragment.get().ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The framework handles the result first, then every fragment reachable from the support
        // fragment manager gets it through Functions.
        Functions.getInstance().onActivityResultToFragments(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Functions.getInstance().onRequestPermissionsResultToFragments(getSupportFragmentManager(), requestCode, permissions,
                grantResults);
    }

    public boolean isActive() {
        return _isActive;
    }

    /**
     * Passing null turns startProgress and stopProgress into no-ops and makes isVisibleProgress
     * return false.
     */
    public void setProgressBar(ProgressBar progressBar) {
        _progressBar = progressBar;
    }

    public void startProgress() {
        startProgress(_progressBar);
    }


    public void stopProgress() {
        stopProgress(_progressBar);
    }

    public boolean isVisibleProgress() {
        return isVisibleProgress(_progressBar);
    }

    /**
     * The visibility change is posted with runOnUiThread, so these calls work from background
     * threads.
     */
    private void startProgress(final ProgressBar progressBar) {
        if (progressBar != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void stopProgress(final ProgressBar progressBar) {
        if (progressBar != null) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Reads visibility directly rather than through the UI thread, so just after startProgress
     * from a background thread it can still return false.
     */
    private boolean isVisibleProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            return progressBar.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    /**
     * @return Returns true if the menu frame was open and has been closed.
     */
    public boolean menuToggle(boolean onlyClose) {
        // With onlyClose true an open drawer is closed and a closed one stays closed; with false a
        // closed drawer is opened and the method returns false.
        if (_mainLayout.isDrawerOpen(_menuFrame)) {
            _mainLayout.closeDrawer(_menuFrame);
            return true;
        } else if (!onlyClose) {
            _mainLayout.openDrawer(_menuFrame);
        }
        return false;
    }

    public ActionBarDrawerToggle getMenuToggle() {
        return _menuToggle;
    }

    public ArrayList<MenuItemHolder> getMenuList() {
        return _menuList;
    }

    public MainMenuAdapter getMenuAdapter() {
        return _menuAdapter;
    }


}
