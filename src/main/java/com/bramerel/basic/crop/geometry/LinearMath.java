package com.bramerel.basic.crop.geometry;

import android.graphics.Rect;

/**
 * Static helpers that map a single x or y coordinate between spaces using an offset and a scale.
 * Float division by a zero scale gives Infinity or NaN, not an exception.
 */
public class LinearMath {

    /**
     * Returns the distance from posStart to pos, divided by the given scale.
     *
     * @param posStart Starting position value
     * @param pos Position we would like to measure
     * @param scale the value the distance is divided by
     * @return The distance from posStart to pos divided by scale
     */
    public static float toFraction(float posStart, float pos, float scale) {
        // Example: posStart 100, pos 150, scale 200 gives 0.25.
        return (pos - posStart) / scale;
    }

    /**
     * Returns the ratio of width to height.
     *
     * @param left of frame
     * @param top of frame
     * @param right of frame
     * @param bottom of frame
     * @return the ratio of width to height
     */
    public static float ratioOf(final float left, final float top, final float right,
            final float bottom) {
        // A zero height gives Infinity or NaN. Example: 0, 0, 400, 300 gives about 1.333.
        return (right - left) / (bottom - top);
    }

    /**
     * Returns the aspect ratio that the given frame has.
     *
     * @param frame given frame.
     * @return aspect ratio.
     */
    public static float aspectRatio(final Rect frame) {
        // Both sides are cast so the division is not truncated to an integer. For example,
        // 1920x1080 gives about 1.778 rather than 1.
        return (float) frame.width() / (float) frame.height();
    }

    /**
     * Returns the distance of point from zero, multiplied by the given scale.
     *
     * @return scaled distance value to zero
     */
    public static float scaleBy(final float zero, final float point, final float scale) {
        return (point - zero) * scale;
    }

    /**
     * Maps the given point's x OR y value back by inverse scale around the anchor point
     * @param anchor point.
     * @param zero the value to orient the distance calculation around (the anchor).
     * @param point the given point we are applying the scale for.
     * @param scale the given scale to apply.
     * @return the mapped point.
     */
    public static float mapBack(final float anchor, final float zero, final float point,
            final float scale) {
        // This undoes mapForward when given the same anchor, zero and scale. Example:
        // mapForward(10, 0, 5, 2) is 20, and mapBack(10, 0, 20, 2) is 5.
        return (point - anchor) / scale + zero;
    }

    /**
     * Subtracts the scaled offset of the given point's x OR y value from the anchor point from zero.
     * @param anchor point.
     * @param zero the value the scaled offset is subtracted from.
     * @param point the given point we are applying the scale for.
     * @param scale the given scale to apply.
     * @return the mapped point.
     */
    public static float mapInverse(final float anchor, final float zero, final float point,
            final float scale) {
        // The scaled offset runs in the opposite direction. Example: anchor 10, zero 100, point
        // 15, scale 2 gives 90.
        return zero - (point - anchor) * scale;
    }

    /**
     * Maps the given point's x OR y value forward by the scale around the anchor point
     * @param anchor point.
     * @param zero the value to orient the distance calculation around (the anchor).
     * @param point the given point we are applying the scale for.
     * @param scale the given scale to apply.
     * @return the mapped point.
     */
    public static float mapForward(final float anchor, final float zero, final float point,
            final float scale) {
        return (point - zero) * scale + anchor;
    }

    /**
     * Subtracts the offset of zero from the anchor, divided by scale, from the point.
     *
     * @param anchor The anchor of the scaling operation
     * @param zero the value to orient the distance calculation around
     * @param point the given point we are applying the scale for.
     * @param scale the given scale to apply.
     * @return the unmapped point
     */
    public static float unmapPoint(final float anchor, final float zero, final float point,
            final float scale) {
        // Example: anchor 10, zero 30, point 50, scale 2 gives 50 - 10 = 40.
        return point - (zero - anchor) / scale;
    }
}
