package com.bramerel.basic.crop.geometry;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.bramerel.basic.tl.cr.crp.crw.CropOverlayView;
import com.bramerel.basic.tl.cr.crp.crw.handle.CropHandle;

/**
 * Utils for handling crop handles.
 */
public class CropHandles {

    /**
     * Returns the suggested touch handle size for detection of the handles.
     */
    public static float handleSizePx(final Context context) {
        // Converts 24dp to pixels for the current density; at density 2.0 this is 48px. Callers
        // use it as a reach in each direction, so the touch square is twice this wide.
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources()
                        .getDisplayMetrics());
    }

    /**
     * Returns the offset from the point (x,y) to the given handle of the frame. Specifically for
     * LEFT and RIGHT, the non-moving dimension (Y) will be 0, and for TOP and BOTTOM the X will be 0.
     * Note that the x/y values of the offset returned as a pair is actually a delta to the passed
     * in (x,y) location, NOT a new point.
     *
     * @param edge the edge we wish to retrieve an adjustment to the point for. If the handle is
     *     CENTER we return the delta from the (x,y) to the center of the rect
     * @param x the x coordinate of the point we want to adjust
     * @param y the y coordinate of the point we want to adjust
     * @param left the left of the frame
     * @param top the top of the frame
     * @param right the right of the frame
     * @param bottom the bottom of the frame
     *
     * @return the values by which an (x,y) pair may be shifted to reach the handle, or null if
     *     edge is null.
     */
    public static Pair<Float, Float> handleOffset(
            final CropHandle edge,
            final float x,
            final float y,
            final float left,
            final float top,
            final float right,
            final float bottom) {
        // A null edge returns null rather than a zero offset, so callers must check for it.
        if (edge == null) {
            return null;
        }
        // A constant that is not listed in the switch keeps both deltas at zero.
        float deltaX = 0.0f;
        float deltaY = 0.0f;
        switch (edge) {
            case TOP_LEFT:
                deltaX = left - x;
                deltaY = top - y;
                break;

            case TOP_RIGHT:
                deltaX = right - x;
                deltaY = top - y;
                break;

            case BOTTOM_LEFT:
                deltaX = left - x;
                deltaY = bottom - y;
                break;

            case BOTTOM_RIGHT:
                deltaX = right - x;
                deltaY = bottom - y;
                break;

            case LEFT:
                deltaX = left - x;
                deltaY = 0;
                break;

            case TOP:
                deltaX = 0;
                deltaY = top - y;
                break;

            case RIGHT:
                deltaX = right - x;
                deltaY = 0;
                break;

            case BOTTOM:
                deltaX = 0;
                deltaY = bottom - y;
                break;

            case CENTER:
                // Example: left 100 and right 300 give a midpoint of 200, so x = 180 yields deltaX
                // = 20.
                final float midpointX = (right + left) / 2;
                final float midpointY = (bottom + top) / 2;
                deltaX = midpointX - x;
                deltaY = midpointY - y;
                break;
        }

        return new Pair<>(deltaX, deltaY);
    }

    /**
     * Return the handle that was nearest to the point and within the handle target radius
     * tolerance. Corners come first; inside the frame, CENTER comes before the edges for a free
     * crop and after them otherwise.
     *
     * @param x the x coordinate the user touched
     * @param y the y coordinate the user touched
     * @param l the left edge of the frame
     * @param t the top edge of the frame
     * @param r the right edge of the frame
     * @param b the bottom edge of the frame
     * @param tolerance the tolerance for the size of the touch handles
     *
     * @return most likely handle corresponding to the area touched by the user, or null if none.
     */
    public static CropHandle findHandle(
            final float x,
            final float y,
            final float l,
            final float t,
            final float r,
            final float b,
            final float tolerance) {
        // Corners are tested first. A touch within reach of two edges at once resolves to their
        // shared corner.
        if (isNearPoint(x, y, l, t, tolerance)) {
            return CropHandle.TOP_LEFT;
        }

        if (isNearPoint(x, y, r, t, tolerance)) {
            return CropHandle.TOP_RIGHT;
        }

        if (isNearPoint(x, y, l, b, tolerance)) {
            return CropHandle.BOTTOM_LEFT;
        }

        if (isNearPoint(x, y, r, b, tolerance)) {
            return CropHandle.BOTTOM_RIGHT;
        }


        // For a free crop, any touch strictly inside moves the whole frame, so edges only catch
        // touches on or outside the border. This also keeps a small frame draggable.
        if (isInside(x, y, l, t, r, b) && isFreeCrop()) {
            return CropHandle.CENTER;
        }

        // Top is tested before bottom and left before right. In a frame shorter or narrower than
        // twice the tolerance, the first edge wins.
        if (isNearHorizontalEdge(x, y, l, r, t, tolerance)) {
            return CropHandle.TOP;
        }

        if (isNearHorizontalEdge(x, y, l, r, b, tolerance)) {
            return CropHandle.BOTTOM;
        }

        if (isNearVerticalEdge(x, y, l, t, b, tolerance)) {
            return CropHandle.LEFT;
        }

        if (isNearVerticalEdge(x, y, r, t, b, tolerance)) {
            return CropHandle.RIGHT;
        }

        // With a fixed ratio, the edge bands inside the frame take priority, and only the
        // remaining interior moves the frame.
        if (isInside(x, y, l, t, r, b) && !isFreeCrop()) {
            return CropHandle.CENTER;
        }

        // Null is returned when the touch is outside every tolerance band and outside the frame.
        return null;
    }

    /**
     * The static flag is read on every call, so the order in findHandle follows the ratio mode at
     * touch time.
     */
    private static boolean isFreeCrop() {
        return !CropOverlayView.isFixedRatio();
    }


    private static boolean isNearPoint(float x, float y, float xPoint, float yPoint, float tolerance) {
        // The tolerance is a square, not a circle, and the bounds are inclusive.
        return Math.abs(x - xPoint) <= tolerance
                && Math.abs(y - yPoint) <= tolerance;
    }
    private static boolean isInside(float x, float y, float l, float t, float r, float b) {
        // The bounds are strict, so points exactly on the border are not inside.
        return x > l && x < r && y > t && y < b;
    }

    /**
     * The strict x bounds reject touches beyond the frame's left or right, even if y is close to
     * the edge.
     */
    private static boolean isNearHorizontalEdge(float x, float y, float left, float right, float horizontalCoord, float tolerance) {
        // Make sure x lies between the left and right edges
        return (x > left) && (x < right) && (Math.abs(y - horizontalCoord)
                <= tolerance);
    }

    private static boolean isNearVerticalEdge(float x, float y, float verticalCoord, float top, float bottom, float tolerance) {
        // Make sure y lies between the top and bottom edges
        return (Math.abs(x - verticalCoord) <= tolerance) && (y > top) && (y
                < bottom);
    }
}
