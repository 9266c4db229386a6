/*
 * Plain mutable holder for four float edges: left, top, right and bottom.
 */
package net.nornefen.beautyb621c.frame_module.model;

public class FrameBounds {

    public float left;
    public float top;
    public float right;
    public float bottom;
}
