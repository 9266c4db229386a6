/*
 * Marker interface with no methods, implemented by HideAnimator and RevealAnimator.
 */
package net.nornefen.beautyb621c.easyanimation;

public interface Animatable {

}
