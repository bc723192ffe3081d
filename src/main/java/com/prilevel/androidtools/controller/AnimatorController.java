/*
 * Static helpers that inflate a property Animator from a resource, target it at a view and start
 * it with an optional delay and optional start and end callbacks. show makes the view VISIBLE when
 * the animator reports its start, and hide sets GONE when it ends; the private listener also
 * treats cancel as an end, so a cancelled hide still leaves the view GONE. rotate builds its
 * animator in code rather than from a resource. Null callbacks are allowed and skipped.
 */
package com.prilevel.androidtools.controller;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorController {


    public static void showAnimation(View view, int animatorId, int startDelay, final OnAnimationStart onAnimationStart, final OnAnimationEnd onAnimationEnd) {
        Animator animator = AnimatorInflater
                .loadAnimator(view.getContext(), animatorId);

        // Delay in milliseconds before the animation runs; 0 starts it right away.
        animator.setStartDelay(startDelay);

        // Added before start so the start callback is not missed.
        animator.addListener(new CustomAnimatorListener(onAnimationStart, onAnimationEnd));

        // The properties named in the resource are applied to this view.
        animator.setTarget(view);
        animator.start();
    }

    public static void showAnimation(View view, int animatorId) {
        showAnimation(view, animatorId, 0, null, null);
    }

    public static void show(final View view, int animatorId, int startDelay) {
        showAnimation(view, animatorId, startDelay, new OnAnimationStart() {
            @Override
            public void onAnimationStart() {
                view.setVisibility(View.VISIBLE);
            }
        }, null);
    }

    public static void show(final View view, int animatorId) {
        show(view, animatorId, 0);
    }


    public static void hide(final View view, int animatorId) {
        showAnimation(view, animatorId, 0, null, new OnAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void rotate(final View view, int startRotate, int endRotate, int rotateDuration) {
        // Animates the "rotation" property in degrees; the int angles are widened to float, so
        // rotate(view, 0, 180, 300) turns half a circle over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", startRotate, endRotate);
        animator.setDuration(rotateDuration);
        animator.start();
    }

    private static class CustomAnimatorListener implements Animator.AnimatorListener {
        private OnAnimationStart _onAnimationStart;
        private OnAnimationEnd _onAnimationEnd;

        private CustomAnimatorListener(OnAnimationStart onAnimationStart, OnAnimationEnd onAnimationEnd) {
            _onAnimationStart = onAnimationStart;
            _onAnimationEnd = onAnimationEnd;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if(_onAnimationStart!=null) {
                _onAnimationStart.onAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if(_onAnimationEnd!=null){
                _onAnimationEnd.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancel runs the end callback too, so hide's GONE is applied even when the animation
            // is stopped early.
            if(_onAnimationEnd!=null){
                _onAnimationEnd.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    public interface OnAnimationStart {
        void onAnimationStart();
    }

    public interface OnAnimationEnd {
        void onAnimationEnd();
    }

}
