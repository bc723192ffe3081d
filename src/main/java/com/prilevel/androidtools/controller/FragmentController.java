package com.prilevel.androidtools.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public abstract class FragmentController {
    private static FragmentController _instance;
    private final Object[] _lock = {};

    public FragmentController() {
    }

    public static FragmentController getInstance() {
        return _instance;
    }

    public static void setInstance(FragmentController instance) {
        _instance = instance;
    }

    /**
     * It will always return a valid Fragment.
     *
     * @param activity     FragmentActivity
     * @param fragmentId   FragmentId
     * @param recreateFrag true if fragment should be recreated even if exist.
     * @param backToFirst  true if back button will go to first fragment.
     * @return A valid MainFragment.
     */
    public MainFragment getFragment(FragmentActivity activity, FRAGMENT fragmentId, boolean recreateFrag, boolean backToFirst) {
        return getFragment(activity, fragmentId, new Bundle(), recreateFrag, backToFirst);
    }

    /**
     * It will always return a valid Fragment.
     *
     * @param activity     FragmentActivity
     * @param fragmentId   FragmentId
     * @param args         Bundle
     * @param recreateFrag true if fragment should be recreated even if exist.
     * @param backToFirst  true if back button will go to first fragment.
     * @return A valid MainFragment.
     */
    public MainFragment getFragment(FragmentActivity activity, FRAGMENT fragmentId, Bundle args, boolean recreateFrag, boolean backToFirst) {
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentId.toString());
        if (fragment == null || recreateFrag) {
            fragment = this.getFragment(fragmentId);
            fragment.setArguments(args);
        }
        return fragment.setBackToFirst(backToFirst);
    }

    protected abstract MainFragment getFragment(FRAGMENT fragmentId);

    /**
     * Change fragment in the given container.
     *
     * @param activity       FragmentActivity.
     * @param containerId    Container ID.
     * @param frag           MainFragment to push to UI.
     * @param fragId         FragmentId.
     * @param addToBackStack true if fragment should be in the back stack.
     * @param useAnim        true if fragment should show animation.
     */
    public void changeFragment(FragmentActivity activity, int containerId, MainFragment frag, FRAGMENT fragId, boolean addToBackStack, boolean useAnim) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (useAnim)
            setAnimation(transaction, frag.getAnimationType());
        transaction.replace(containerId, frag, fragId.toString());
        if (addToBackStack)
            transaction.addToBackStack(fragId.toString());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Change fragment to R.id.mainFragment.
     *
     * @param activity       FragmentActivity
     * @param frag           MainFragment to push to UI.
     * @param fragId         FragmentId.
     * @param addToBackStack true if fragment should be in the back stack.
     * @param useAnim        true if fragment should show animation.
     */
    public void changeFragment(FragmentActivity activity, MainFragment frag, FRAGMENT fragId, boolean addToBackStack, boolean useAnim) {
        this.changeFragment(activity, R.id.mainFragment, frag, fragId, addToBackStack, useAnim);
    }

    /**
     * Change fragment to R.id.mainFragment with animation.
     *
     * @param activity       FragmentActivity
     * @param frag           MainFragment to push to UI.
     * @param fragId         FragmentId.
     * @param addToBackStack true if fragment should be in the back stack.
     */
    public void changeFragment(FragmentActivity activity, MainFragment frag, FRAGMENT fragId, boolean addToBackStack) {
        this.changeFragment(activity, R.id.mainFragment, frag, fragId, addToBackStack, true);
    }

    /**
     * Removes the fragment immediately.
     *
     * @param activity    FragmentActivity.
     * @param mainFragment MainFragment to remove.
     */
    public void removeFragment(FragmentActivity activity, MainFragment mainFragment) {
        activity.getSupportFragmentManager().beginTransaction().remove(mainFragment).commitAllowingStateLoss();
    }

    /**
     * Removes the fragment after animation.
     *
     * @param activity    FragmentActivity.
     * @param mainFragment MainFragment to remove.
     */
    public void removeFragmentWithAnim(FragmentActivity activity, MainFragment mainFragment) {
        Animation animation = getAnimation(activity, mainFragment.getAnimationType());
        if (animation == null || mainFragment.getView() == null)
            removeFragment(activity, mainFragment);
        else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    removeFragment(activity, mainFragment);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            mainFragment.getView().startAnimation(animation);
        }
    }

    /**
     * Refresh fragment.
     *
     * @param activity    FragmentActivity.
     * @param mainFragment MainFragment to refresh.
     */
    public void refreshFragment(FragmentActivity activity, MainFragment mainFragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(mainFragment).attach(mainFragment).commit();
    }

    /**
     * Back fragment.
     *
     * @param activity  FragmentActivity.
     * @param id        Fragment ID.
     * @param forceBack Yes to force going back to first fragment.
     * @return true if back fragment successful.
     */
    public boolean backFragment(FragmentActivity activity, int id, boolean forceBack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        boolean back = fragmentManager.getBackStackEntryCount() > 0;
        if (back) {
            MainFragment frag = (MainFragment) fragmentManager.findFragmentById(id);
            if (frag != null) {
                if (frag.isLocked())
                    return false;
                boolean toFirst = forceBack || frag.isBackToFirst();
                if (toFirst)
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else
                    fragmentManager.popBackStackImmediate();
            } else
                back = false;
        }
        return back;
    }

    /**
     * Back fragment.
     *
     * @param activity  FragmentActivity.
     * @param forceBack Yes to force going back to first fragment.
     * @return true if back fragment successful.
     */
    public boolean backFragment(FragmentActivity activity, boolean forceBack) {
        return backFragment(activity, R.id.mainFragment, forceBack);
    }

    /**
     * Get current MainFragment.
     *
     * @param activity FragmentActivity.
     * @param frameId  Frame ID.
     * @return MainFragment or null if empty.
     */
    public MainFragment getFragment(FragmentActivity activity, int frameId) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(frameId);
    }

    /**
     * Get current MainFragment.
     *
     * @param activity FragmentActivity.
     * @return MainFragment or null if empty.
     */
    public MainFragment getFragment(FragmentActivity activity) {
        return this.getFragment(activity, R.id.mainFragment);
    }

    /**
     * @param activity {@link FragmentActivity}
     * @return False - If no fragment exists or fragment did not handle back pressed.
     */
    public boolean isFragmentBackPressed(FragmentActivity activity) {
        MainFragment fragment = this.getFragment(activity);
        return fragment != null && fragment.onBackPressed();
    }

    /**
     * Get the currently shown dialog.
     *
     * @param fragManager Fragment manager of the activity.
     * @return Dialog or null if not found.
     */
    public DialogFragment getDialog(FragmentManager fragManager) {
        return (DialogFragment) fragManager.findFragmentByTag("dialog");
    }

    /**
     * Dismiss dialog.
     *
     * @param fragManager Fragment manager of the activity.
     */
    public void dismissDialog(FragmentManager fragManager) {
        synchronized (_lock) {
            DialogFragment dialogFragment = this.getDialog(fragManager);
            if (dialogFragment != null)
                dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Set animation to transaction.
     *
     * @param transaction FragmentTransaction on process.
     * @param type        Type of animation.
     */
    protected void setAnimation(FragmentTransaction transaction, ANIMATION_TYPE type) {
        String typeStr = type.name();
        if (typeStr.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name()))
            transaction.setCustomAnimations(R.anim.enter_left, R.anim.exit_left, R.anim.enter_right, R.anim.exit_right);
        else if (typeStr.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name()))
            transaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_right, R.anim.enter_left, R.anim.exit_left);
        else if (typeStr.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name()))
            transaction.setCustomAnimations(R.anim.enter_top, R.anim.exit_top);
    }

    /**
     * Get exit animation from type.
     *
     * @param context Activity context.
     * @param type    Type of animation.
     * @return Created animation.
     */
    protected Animation getAnimation(Context context, ANIMATION_TYPE type) {
        String typeStr = type.name();
        Animation animation = null;
        if (typeStr.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name()))
            animation = AnimationUtils.loadAnimation(context, R.anim.exit_left);
        else if (typeStr.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name()))
            animation = AnimationUtils.loadAnimation(context, R.anim.exit_right);
        else if (typeStr.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name()))
            animation = AnimationUtils.loadAnimation(context, R.anim.exit_top);
        return animation;
    }
}
