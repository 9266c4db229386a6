package net.nornefen.beautyb621c.magicEffectsNew.tools;

/**
 * Callbacks are handed the listener objects themselves rather than any touch or transform values.
 */
public interface AnimationEndListener {

    void onTransformStart(OnDragListener listener);

    void onTransformChange(OnTransformListener listener);

}
