/*
 * Single-method callback for hiding a loading indicator, implemented by StickerAPIcaller.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

public interface ProgressController {
    public void hideProgress();
}
