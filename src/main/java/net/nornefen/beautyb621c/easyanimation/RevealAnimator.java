/*
 * Grows a view from zero to full scale on both axes over 500 ms with an accelerate-decelerate
 * curve. createAnimator makes the view visible at scale 0 while building the set, so the view is
 * already visible at scale 0 before start runs. The set then scales both axes to 1 together and
 * calls the listener, if one is set, when it ends.
 */
package net.nornefen.beautyb621c.easyanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class RevealAnimator extends AnimationTarget implements Animatable {

    AnimationListener listener;
	TimeInterpolator interpolator;
	long duration ;
	
	public RevealAnimator(View target){
		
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
		
		// These run when the set is built, not when it starts.
		target.setScaleX(0);
		target.setScaleY(0);
		target.setVisibility(View.VISIBLE);
		
		AnimatorSet set = new AnimatorSet();
		
		
		 // The end value is exactly 1 on both axes, not a scale the view had before.
		 ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target,View.SCALE_X, 1f);
		 ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target,View.SCALE_Y, 1f);
		 
		 set.playTogether(scaleXAnimator,scaleYAnimator);
         set.setInterpolator(interpolator);
         set.setDuration(duration);
         set.addListener(new AnimatorListenerAdapter() {
             @Override
             public void onAnimationEnd(Animator animation) {
                 if (getListener() != null){
                     getListener().onFinished(RevealAnimator.this);
                 }
             }
         });
         return set;
	}
	
	public AnimationListener getListener() {
        return listener;
    }


}
