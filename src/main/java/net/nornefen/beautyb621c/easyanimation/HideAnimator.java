/*
 * Shrinks a view to zero scale on both axes over 500 ms with an accelerate-decelerate curve, then
 * hides it. createAnimator builds a fresh AnimatorSet on each call, and start runs it at once.
 * When the set ends it puts back the scale read at build time, calls the listener if one is set,
 * and makes the view invisible.
 */
package net.nornefen.beautyb621c.easyanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class HideAnimator extends AnimationTarget implements Animatable {

    AnimationListener listener;
	TimeInterpolator interpolator;
	long duration ;
	
	
	
	public HideAnimator(View target){
		
		super() ;
		super.target = target;
		
		interpolator = new AccelerateDecelerateInterpolator();
		duration = 500 ;
		listener = null ;
		
	}
	public void start(){
		
		createAnimator().start();
		
	}
	public AnimatorSet createAnimator(){
		
		 // Read when the set is built, not when it starts, and restored at the end so the view is
		 // back at this scale when it is shown again.
		 final float scaleX = target.getScaleX();
	     final float scaleY = target.getScaleY();
		AnimatorSet set = new AnimatorSet();
		
		 ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target,View.SCALE_X, 0f);
		 ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target,View.SCALE_Y, 0f);

		 set.playTogether(scaleXAnimator,scaleYAnimator);
         set.setInterpolator(interpolator);
         set.setDuration(duration);
         
         set.addListener(new AnimatorListenerAdapter() {
             @Override
             public void onAnimationEnd(Animator animation) {
                 // restore the scale so the view shows normally when made visible again
                 target.setScaleX(scaleX);
                 target.setScaleY(scaleY);
                 
                 // The listener runs after the scale is restored but before the view is set
                 // invisible.
                 if (getListener() != null){
                     getListener().onFinished(HideAnimator.this);
                 }
                 
                 target.setVisibility(View.INVISIBLE);
             }
         });
         return set;
	}
	public AnimationListener getListener() {
        return listener;
    }


}
