/*
 * Base class for the animators; holds the view that subclasses scale.
 */
package net.nornefen.beautyb621c.easyanimation;

import android.view.View;

public abstract class AnimationTarget {

	View target;
	
	
	public AnimationTarget(){
		
	}

}
