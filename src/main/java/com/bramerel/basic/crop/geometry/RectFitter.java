package com.bramerel.basic.crop.geometry;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Fits content into a container by scaling down only, keeping the aspect ratio, and centering the
 * result.
 */
public class RectFitter {

    /**
     * Returns the rectangle, centered in the container, that the content takes when scaled down
     * to fit the container with its aspect ratio kept. Content that already fits is not scaled.
     * @param contentWidth width of content
     * @param contentHeight height of content
     * @param containerWidth width of container
     * @param containerHeight height of container
     * @return the rectangle of the content within the container.
     */
    public static Rect fitRect(int contentWidth, int contentHeight, int containerWidth, int containerHeight) {
        return computeFit(contentWidth, contentHeight, containerWidth, containerHeight);
    }

    /**
     * Returns the rectangle, centered in the view, that the bitmap takes when scaled down to fit
     * the view with its aspect ratio kept. A bitmap that already fits is not scaled.
     * @param bitmap the given bitmap
     * @param view the given view the bitmap should fit into.
     * @return the rectangle of the bitmap within the view
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        // Before layout the view reports 0x0, which yields Rect(0, 0, 0, 0).
        return computeFit(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
    }

    /**
     * Computes the fit based on dimension of the content and of the parent.
     *
     * @return the rectangle of the content within the parent.
     */
    private static Rect computeFit(
            int contentWidth,
            int contentHeight,
            int parentWidth,
            int parentHeight) {
        // Infinity marks an axis that needs no shrinking, so any finite factor is smaller in the
        // comparison below.
        double heightScaleFactor = Double.POSITIVE_INFINITY;
        double widthScaleFactor = Double.POSITIVE_INFINITY;

        if (parentWidth < contentWidth) {
            widthScaleFactor = (double) parentWidth / (double) contentWidth;
        }

        if (parentHeight < contentHeight) {
            heightScaleFactor = (double) parentHeight / (double) contentHeight;
        }

        double bottomUpdated, rightUpdated;
        // When both axes fit, the content keeps its own size and is only centered.
        if (widthScaleFactor == Double.POSITIVE_INFINITY && heightScaleFactor == Double.POSITIVE_INFINITY) {
            bottomUpdated   = (double) contentHeight;
            rightUpdated    = (double) contentWidth;
        } else if (widthScaleFactor <= heightScaleFactor) {
            // Width is the tighter limit, ties included. Example: 2000x1000 into 1000x800 gives
            // factors 0.5 and Infinity, so the size becomes 1000x500.
            rightUpdated    = (double) parentWidth;
            bottomUpdated   = (double) contentHeight * (double) parentWidth / (double) contentWidth;
        } else {
            bottomUpdated   = (double) parentHeight;
            rightUpdated    = (double) contentWidth * (double) parentHeight / (double) contentHeight;
        }

        int leftUpdated = 0, topUpdated = 0;

        // Exact comparison of a double with an int. It holds in the width branch, and also when
        // unscaled content is exactly as wide as the parent.
        if (rightUpdated == parentWidth) {
            // Width matches, set top and bottom.
            topUpdated      = (int) Math.round(((double) parentHeight - bottomUpdated) / 2.0);
            // Continuing the example: top = round((800 - 500) / 2) = 150 and bottom = 650, giving
            // Rect(0, 150, 1000, 650).
            bottomUpdated   += (double) topUpdated;
        } else {
            // Width doesn't match, set right and left.
            leftUpdated     = (int) Math.round(((double) parentWidth - rightUpdated) / 2.0);
            rightUpdated    += (double) leftUpdated;

            // This holds in the height branch, where bottom was set to parentHeight.
            if (bottomUpdated == parentHeight) {
                // Height matches, set top and bottom.
                topUpdated      = 0;
                bottomUpdated   = (double) parentHeight;
            } else {
                // Height doesn't match, center vertically as well.
                topUpdated      = (int) Math.round(((double) parentHeight - bottomUpdated) / 2.0);
                bottomUpdated   += (double) topUpdated;
            }
        }

        // A fractional right or bottom rounds up, so the rect can be one pixel larger than the
        // exact scaled size.
        return new Rect(leftUpdated, topUpdated,
                (int) Math.ceil(rightUpdated), (int) Math.ceil(bottomUpdated));
    }
}
