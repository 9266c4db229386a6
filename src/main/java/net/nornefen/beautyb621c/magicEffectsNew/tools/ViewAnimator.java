package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.view.View;

/**
 * Base type that only holds a target view; it defines no animation behaviour.
 */
public abstract class ViewAnimator {
    View view;
}
