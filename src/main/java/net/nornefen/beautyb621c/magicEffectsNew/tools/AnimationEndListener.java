package net.nornefen.beautyb621c.magicEffectsNew.tools;

/**
 * Told when a ViewAnimator's animation has ended; it receives the animator that finished.
 */
public interface AnimationEndListener {

    void onAnimationEnd(ViewAnimator animator);

}
