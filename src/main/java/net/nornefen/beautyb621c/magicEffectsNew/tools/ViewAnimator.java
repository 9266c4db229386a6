package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.animation.Animator;
import android.view.View;

/**
 * Base type of the view animators: holds the target view; subclasses build and start the
 * animation and report its end to their listener.
 */
public abstract class ViewAnimator {
    View view;

    public abstract Animator createAnimator();

    public abstract void start();

    public abstract AnimationEndListener getListener();
}
