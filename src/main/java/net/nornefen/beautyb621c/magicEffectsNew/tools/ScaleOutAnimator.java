/*
 * Shrinks a view to nothing and then hides it. createAnimator records the current scale and plays
 * X and Y scale animations together to 0 over 500 ms on an accelerate-decelerate curve. When the
 * set ends it restores the recorded scale, sets the view INVISIBLE and notifies any listener.
 * start builds and runs a new set on each call.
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
public class ScaleOutAnimator extends ViewAnimator implements ScaleAnimatable {
    TimeInterpolator interpolator;
    long duration;
    AnimationEndListener listener;

    @Override
    public AnimatorSet createAnimator() {
        // The scale is read when the set is built, not when it starts: a view at scale 0.5 shrinks
        // from 0.5 and is put back to 0.5 at the end.
        final float originalScaleX = this.view.getScaleX();
        final float originalScaleY = this.view.getScaleY();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.view, View.SCALE_X, 0),
                ObjectAnimator.ofFloat(this.view, View.SCALE_Y, 0));
        animatorSet.setInterpolator(this.interpolator);
        animatorSet.setDuration(this.duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is hidden and its scale restored before the listener runs, so a
                // listener that shows the view again keeps it shown.
                ScaleOutAnimator.this.view.setScaleX(originalScaleX);
                ScaleOutAnimator.this.view.setScaleY(originalScaleY);
                // INVISIBLE keeps the view's space in the layout, so neighbouring views do not
                // move when it disappears.
                ScaleOutAnimator.this.view.setVisibility(View.INVISIBLE);
                if (ScaleOutAnimator.this.getListener() != null) {
                    ScaleOutAnimator.this.getListener().onAnimationEnd(ScaleOutAnimator.this);
                }
            }
        });
        return animatorSet;
    }

    @Override
    public AnimationEndListener getListener() {
        return this.listener;
    }

    @Override
    public void start() {
        createAnimator().start();
    }

    public ScaleOutAnimator(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500L;
        // No listener is set here, so the end callback only restores and hides the view unless the
        // field is assigned later.
        listener = null;
    }
}
