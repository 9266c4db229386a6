/*
 * Grows a view from nothing to full size. createAnimator forces the view to scale 0 and makes it
 * visible, then plays X and Y scale animations together to 1 over 500 ms on an
 * accelerate-decelerate curve. start builds and runs a new set on each call, and when the set ends
 * any listener is notified with this animator as the source.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScaleInAnimator extends ViewAnimator implements ScaleAnimatable {
    TimeInterpolator interpolator;
    long duration;
    AnimationEndListener listener;



    public ScaleInAnimator(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500L;
        // No listener is set here, so the end callback does nothing unless the field is assigned
        // later.
        listener = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void start() {
        createAnimator().start();
    }

    @Override
    public AnimatorSet createAnimator() {
        // The scale is set to 0 before the view is made visible, so the animation always grows
        // from nothing, whatever scale the view had before.
        this.view.setScaleX(0);
        this.view.setScaleY(0);
        this.view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.view, View.SCALE_X, 1),
                ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 1));
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.setDuration(this.duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (ScaleInAnimator.this.getListener() != null) {
                    ScaleInAnimator.this.getListener().onAnimationEnd(ScaleInAnimator.this);
                }
            }
        });
        return animatorSet;
    }

    @Override
    public AnimationEndListener getListener() {
        return this.listener;
    }
}
