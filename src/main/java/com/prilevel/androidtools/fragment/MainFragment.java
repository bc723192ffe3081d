/*
 * Base fragment that caches its host as a ControllerActivity in onCreate and uses it for the
 * context, title, progress stopping, service access and dialog lookup. Navigation flags (animation
 * type, save instance, back to first, locked) are plain fields with chainable setters. Activity
 * results, permission results and service-connected events are passed on to child fragments
 * through Functions. onCreate logs a content-view event built by getContentEvent. _isActive is
 * true between onStart and onStop.
 */
package com.prilevel.androidtools.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilevel.androidtools.Answers;
import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.interfaces.ServiceActivity;
import com.prilevel.androidtools.network.TCPClient;
import com.prilevel.androidtools.tools.Functions;

public abstract class MainFragment extends Fragment {
    protected View _main = null;
    /**
     * Fetched once per instance from the FragmentController singleton when the fragment is
     * constructed.
     */
    protected FragmentController _fragmentController = FragmentController.getInstance();
    @Nullable
    private ControllerActivity _controllerActivity;
    private ANIMATION_TYPE _animationType = EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT;
    private boolean _isSaveInstance = true;
    private boolean _backToFirst = false;
    private boolean _isLocked = false;
    protected boolean _isActive = false;

    @Nullable
    public ControllerActivity getControllerActivity() {
        return _controllerActivity;
    }

    public ANIMATION_TYPE getAnimationType() {
        return _animationType;
    }

    public MainFragment setAnimationType(ANIMATION_TYPE animationType) {
        _animationType = animationType;
        return this;
    }

    public boolean isSaveInstance() {
        return _isSaveInstance;
    }

    public MainFragment setSaveInstance(boolean isSaveInstance) {
        _isSaveInstance = isSaveInstance;
        return this;
    }

    public boolean isBackToFirst() {
        return _backToFirst;
    }

    public MainFragment setBackToFirst(boolean backToFirst) {
        _backToFirst = backToFirst;
        return this;
    }

    public boolean isLocked() {
        return _isLocked;
    }

    public MainFragment setLocked(boolean locked) {
        _isLocked = locked;
        return this;
    }

    public boolean isActive() {
        return _isActive;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity is not a ControllerActivity.
        _controllerActivity = (ControllerActivity) getActivity();

        // Runs after the cache is set, so requireContext goes through the overridden getContext
        // and gets the cached activity.
        logContentEvent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the root view reference so it is not held past the view's lifetime. Subclasses
        // must assign _main again when the view is recreated.
        _main = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        _isActive = true;
    }

    @CallSuper
    @Override
    public void onStop() {
        _isActive = false;

        super.onStop();

        // Any progress indicator on the activity is stopped whenever this fragment stops, even if
        // another fragment started it.
        _controllerActivity.stopProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Child fragments do not otherwise receive results that were delivered to this fragment,
        // so each one is passed down.
        Functions.getInstance().onActivityResultToFragments(getChildFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Functions.getInstance().onRequestPermissionsResultToFragments(getChildFragmentManager(), requestCode, permissions, grantResults);
    }

    /**
     * Overrides must call super, or child fragments never hear that the service connected.
     */
    @CallSuper
    public void onServiceConnected() {
        Functions.getInstance().onServiceConnectedToFragments(getChildFragmentManager());
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Context getContext() {
        // Once onCreate has run, this is the cached activity; before that it falls back to the
        // framework context, which may be null while detached.
        return _controllerActivity == null ? super.getContext() : _controllerActivity;
    }

    /**
     * Holds type "Fragment" and the runtime simple class name, so a subclass named LoginFragment
     * logs name "LoginFragment". An override that returns null stops logContentEvent from logging.
     */
    public Bundle getContentEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "Fragment");
        bundle.putString("name", getClass().getSimpleName());
        return bundle;
    }

    @Nullable
    protected TCPClient getTcpClient() {
        // Null when the host does not implement ServiceActivity or before onCreate.
        ServiceActivity serviceActivity = getServiceActivity();
        return serviceActivity != null ? serviceActivity.getTcpClient() : null;
    }

    public void setTitle(CharSequence title) {
        _controllerActivity.setTitle(title);
    }

    public void setTitle(int titleId) {
        _controllerActivity.setTitle(titleId);
    }

    @Nullable
    public ServiceActivity getServiceActivity() {
        return _controllerActivity instanceof ServiceActivity ? (ServiceActivity) _controllerActivity : null;
    }

    @Nullable
    public MainDialog getDialog() {
        // Searches the activity's fragment manager, not the child manager, by the shared
        // MainDialog tag. Any other fragment type stored under that tag makes the cast throw.
        Fragment fragmentDialog = _controllerActivity.getSupportFragmentManager().findFragmentByTag(MainDialog.TAG);
        return fragmentDialog != null ? (MainDialog) fragmentDialog : null;
    }

    private void logContentEvent() {
        Bundle params = getContentEvent();
        if (params != null)
            Answers.logContentView(requireContext(), params);
    }

    abstract public FRAGMENT get();
}
