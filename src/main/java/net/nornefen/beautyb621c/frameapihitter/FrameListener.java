/*
 * Callback run when frame categories finish loading; FrameAPIcaller implements it.
 */
package net.nornefen.beautyb621c.frameapihitter;

public interface FrameListener {
    void onFramesLoaded();
}
