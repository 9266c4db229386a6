/*
 * Callback that an animator calls with itself when its animation ends.
 */
package net.nornefen.beautyb621c.easyanimation;

public interface AnimationListener {
	public void onFinished(AnimationTarget target);
}
