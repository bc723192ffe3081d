/*
 * Static helpers that load a view Animation from a resource, start it on a view and pass optional
 * start and end callbacks through a private listener. The hide and show variants differ only in
 * when visibility changes: showInstant sets VISIBLE right after starting, hideInstant sets GONE as
 * the animation starts, and hide waits for the animation to end. Null callbacks are allowed and
 * skipped.
 */
package com.prilevel.androidtools.controller;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationController {


    public static void show(View view, int animationId, final OnAnimationStart onAnimationStart, final OnAnimationEnd onAnimationEnd) {
        // A new Animation is loaded on each call, so listeners are never shared between runs.
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animationId);
        animation.setAnimationListener(new CustomAnimationListener(onAnimationStart, onAnimationEnd));
        view.startAnimation(animation);
    }

    public static void show(View view, int animationId) {
        show(view, animationId, null, null);
    }

    public static void showInstant(final View view, int animationId) {
        show(view, animationId, null, null);
        // Set right after startAnimation, so the view is visible while the animation runs.
        view.setVisibility(View.VISIBLE);
    }

    public static void hideInstant(final View view, int animationId) {
        show(view, animationId, new OnAnimationStart() {
            @Override
            public void onAnimationStart() {
                // GONE at start removes the view from layout at once instead of after the
                // animation.
                view.setVisibility(View.GONE);
            }
        }, null);
    }

    public static void hide(final View view, int animationId) {
        show(view, animationId, null, new OnAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                // The view stays visible for the whole animation and is removed only when it ends.
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards start and end to the optional callbacks; repeats are ignored.
     */
    private static class CustomAnimationListener implements Animation.AnimationListener {
        private OnAnimationStart _onAnimationStart;
        private OnAnimationEnd _onAnimationEnd;

        private CustomAnimationListener(OnAnimationStart onAnimationStart, OnAnimationEnd onAnimationEnd) {
            _onAnimationStart = onAnimationStart;
            _onAnimationEnd = onAnimationEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if(_onAnimationStart!=null){
                _onAnimationStart.onAnimationStart();
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(_onAnimationEnd!=null){
                _onAnimationEnd.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public interface OnAnimationStart {
        void onAnimationStart();
    }

    public interface OnAnimationEnd {
        void onAnimationEnd();
    }

}
