/*
 * Keeps a crop window in view coordinates inside bounds, the image rect given through
 * setBitmapRect; setting bounds, the ratio or the fixed flag recentres it through resetWindow. A
 * drag starts only when CropHandles.findHandle finds a handle under the down point, and the offset
 * from that handle is added to each later finger point. moveHandle edits a copy of the window,
 * restores the ratio if it is fixed, and commits the copy only if it stays inside bounds and no
 * smaller than the minimum side. The fixed-ratio flag is static, so every instance and CropHandles
 * share one value.
 */
package com.bramerel.basic.tl.cr.crp.crw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.basic.crop.geometry.CropHandles;
import com.bramerel.basic.tl.cr.crp.crw.handle.CropHandle;

/**
 * Overlay of the cropper: dims everything outside the crop window, draws its border, guidelines
 * and corners, and lets the window be moved or resized by touch inside the image bounds. With a
 * fixed ratio every resize keeps the window's aspect ratio.
 */
public class CropOverlayView extends View {

    /** 0 = no guidelines, 1 = only while touching, 2 = always. */
    public static final int GUIDELINES_OFF = 0, GUIDELINES_ON_TOUCH = 1, GUIDELINES_ON = 2;

    /** Fixed-ratio flag shared with CropHandles, which reads it on every touch. */
    private static boolean fixedRatio = false;

    /**
     * Empty until setBitmapRect; while empty nothing is drawn and touches are declined.
     */
    private final RectF bounds = new RectF();
    /**
     * Written only by resetWindow and moveHandle; getWindowRect hands out a copy, so callers
     * cannot move it.
     */
    private final RectF window = new RectF();
    /**
     * Only the quotient x / y matters: 16 and 9 give the same window as 32 and 18. Starts at 1:1.
     */
    private float aspectRatioX = 1f, aspectRatioY = 1f;
    private int guidelines = GUIDELINES_ON_TOUCH;

    /**
     * Non-null only from a down on a handle until the up or cancel; onDraw also reads it to show
     * the touch-only guidelines.
     */
    private CropHandle pressedHandle;
    /**
     * Offset from CropHandles.handleOffset, added to every move's finger point so the handle keeps
     * the distance it had from the finger at the down instead of jumping to it.
     */
    private Pair<Float, Float> touchOffset;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Alpha 0xB0 is 176 of 255, about 69% black over the image outside the window.
        dimPaint.setColor(Color.argb(0xB0, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
        borderPaint.setStrokeWidth(dp(2));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.argb(0x77, 0xFF, 0xFF, 0xFF));
        guidePaint.setStrokeWidth(dp(1));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dp(4));
    }

    /**
     * Converts dp to pixels by the screen density: the 2 dp border on a density of 3.0 is 6 px
     * wide.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public static boolean isFixedRatio() {
        return fixedRatio;
    }

    /**
     * Because fixedRatio is static, this changes the flag for every overlay and for CropHandles,
     * not only this view.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedRatio = fixed;
        resetWindow();
    }

    /**
     * A zero or negative side keeps the old ratio, but the window is reset either way.
     */
    public void setAspectRatio(float x, float y) {
        if (x > 0 && y > 0) {
            aspectRatioX = x;
            aspectRatioY = y;
        }
        resetWindow();
    }

    /**
     * Only redraws; the window is not changed.
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Sets the rect, in this view's coordinates, that the shown image takes; resets the window. */
    public void setBitmapRect(RectF rect) {
        bounds.set(rect);
        resetWindow();
    }

    /** The crop window in this view's coordinates. */
    public RectF getWindowRect() {
        return new RectF(window);
    }

    /**
     * Puts the window at the largest rect of the current ratio centred in the image, or over the
     * whole image when the ratio is free.
     */
    private void resetWindow() {
        if (!fixedRatio) {
            window.set(bounds);
        } else {
            float ratio = aspectRatioX / aspectRatioY;
            float w = bounds.width(), h = bounds.height();
            // Example: bounds 400x200 with ratio 1 gives 400 / 200 = 2 > 1, so w becomes 200 and
            // the window spans 100 to 300 across, full height.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            float cx = bounds.centerX(), cy = bounds.centerY();
            window.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds.isEmpty()) {
            return;
        }
        // Dim the image outside the window.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, window.top, dimPaint);
        canvas.drawRect(bounds.left, window.bottom, bounds.right, bounds.bottom, dimPaint);
        // The side bands take only the window's height because the top and bottom bands already
        // span the full width, so no area is darkened twice.
        canvas.drawRect(bounds.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, bounds.right, window.bottom, dimPaint);

        // Lines at thirds of the window: a 300 px wide window gets verticals at left + 100 and
        // right - 100.
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && pressedHandle != null)) {
            float thirdW = window.width() / 3, thirdH = window.height() / 3;
            canvas.drawLine(window.left + thirdW, window.top, window.left + thirdW, window.bottom, guidePaint);
            canvas.drawLine(window.right - thirdW, window.top, window.right - thirdW, window.bottom, guidePaint);
            canvas.drawLine(window.left, window.top + thirdH, window.right, window.top + thirdH, guidePaint);
            canvas.drawLine(window.left, window.bottom - thirdH, window.right, window.bottom - thirdH, guidePaint);
        }

        canvas.drawRect(window, borderPaint);

        // Each corner gets two 16 dp strokes running inward along its edges.
        float len = dp(16);
        float l = window.left, t = window.top, r = window.right, b = window.bottom;
        canvas.drawLine(l, t, l + len, t, cornerPaint);
        canvas.drawLine(l, t, l, t + len, cornerPaint);
        canvas.drawLine(r, t, r - len, t, cornerPaint);
        canvas.drawLine(r, t, r, t + len, cornerPaint);
        canvas.drawLine(l, b, l + len, b, cornerPaint);
        canvas.drawLine(l, b, l, b - len, cornerPaint);
        canvas.drawLine(r, b, r - len, b, cornerPaint);
        canvas.drawLine(r, b, r, b - len, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while disabled or before an image is
        // set.
        if (!isEnabled() || bounds.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A null handle means the down missed every handle; returning false for the down
                // means the rest of this gesture is not delivered here.
                pressedHandle = CropHandles.findHandle(x, y, window.left, window.top, window.right, window.bottom,
                        CropHandles.handleSizePx(getContext()));
                if (pressedHandle == null) {
                    return false;
                }
                touchOffset = CropHandles.handleOffset(pressedHandle, x, y, window.left, window.top, window.right, window.bottom);
                // Stops ancestors from intercepting the rest of the gesture during the drag;
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null) {
                    return false;
                }
                moveHandle(x + touchOffset.first, y + touchOffset.second);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle == null) {
                    return false;
                }
                // The handle is cleared before invalidate so the touch-only guidelines disappear
                // on the redraw.
                pressedHandle = null;
                touchOffset = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        return false;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /** Moves the pressed handle to (x, y); a result outside the image or too small is dropped. */
    private void moveHandle(float x, float y) {
        // Smallest side allowed: the handle touch size, but never more than the image's shorter
        // side, so a 48 px handle on an image 30 px tall gives 30.
        float min = Math.min(CropHandles.handleSizePx(getContext()), Math.min(bounds.width(), bounds.height()));
        // Changes go to a copy so a rejected move leaves the window as it was.
        RectF r = new RectF(window);
        switch (pressedHandle) {
            // Moving keeps the size; the centre is clamped so the whole window stays inside
            // bounds.
            case CENTER: {
                float w = r.width(), h = r.height();
                float cx = clamp(x, bounds.left + w / 2, bounds.right - w / 2);
                float cy = clamp(y, bounds.top + h / 2, bounds.bottom - h / 2);
                r.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
                window.set(r);
                invalidate();
                return;
            }
            case LEFT:
                // Each dragged edge may reach the image edge but stops min short of the opposite
                // edge, so the window cannot flip or fall below min.
                r.left = clamp(x, bounds.left, r.right - min);
                break;
            case RIGHT:
                r.right = clamp(x, r.left + min, bounds.right);
                break;
            case TOP:
                r.top = clamp(y, bounds.top, r.bottom - min);
                break;
            case BOTTOM:
                r.bottom = clamp(y, r.top + min, bounds.bottom);
                break;
            case TOP_LEFT:
                r.left = clamp(x, bounds.left, r.right - min);
                r.top = clamp(y, bounds.top, r.bottom - min);
                break;
            case TOP_RIGHT:
                r.right = clamp(x, r.left + min, bounds.right);
                r.top = clamp(y, bounds.top, r.bottom - min);
                break;
            case BOTTOM_LEFT:
                r.left = clamp(x, bounds.left, r.right - min);
                r.bottom = clamp(y, r.top + min, bounds.bottom);
                break;
            case BOTTOM_RIGHT:
                r.right = clamp(x, r.left + min, bounds.right);
                r.bottom = clamp(y, r.top + min, bounds.bottom);
                break;
        }
        // Restoring the ratio can push an edge outside bounds; the check below then drops this
        // move.
        if (fixedRatio) {
            keepRatio(r);
        }
        // Half a pixel of slack absorbs float rounding from keepRatio so an exact fit is not
        // rejected; a rejected move leaves the window in place and the next move event tries
        // again.
        float eps = 0.5f;
        if (r.left < bounds.left - eps || r.top < bounds.top - eps || r.right > bounds.right + eps
                || r.bottom > bounds.bottom + eps || r.width() < min - eps || r.height() < min - eps) {
            return;
        }
        window.set(r);
        invalidate();
    }

    /** Brings r back to the fixed ratio, keeping the side or corner opposite the pressed handle. */
    private void keepRatio(RectF r) {
        float ratio = aspectRatioX / aspectRatioY;
        float w = r.width(), h = r.height();
        switch (pressedHandle) {
            case LEFT:
            case RIGHT: {
                // The dragged width sets the height; if that is taller than the image the height
                // is capped and the width recomputed. Ratio 2 and w 300 give h 150; with bounds
                // 100 tall, h becomes 100 and w 200.
                h = w / ratio;
                if (h > bounds.height()) {
                    h = bounds.height();
                    w = h * ratio;
                }
                // The pressed edge moves to match w; the opposite edge stays where it was.
                if (pressedHandle == CropHandle.LEFT) r.left = r.right - w;
                else r.right = r.left + w;
                // The new height is placed around the old window's centre, shifted only as far as
                // needed to stay inside bounds.
                float cy = clamp(window.centerY(), bounds.top + h / 2, bounds.bottom - h / 2);
                r.top = cy - h / 2;
                r.bottom = cy + h / 2;
                break;
            }
            case TOP:
            case BOTTOM: {
                // Same as the side edges with the axes swapped: the dragged height sets the width,
                // capped at the image's width.
                w = h * ratio;
                if (w > bounds.width()) {
                    w = bounds.width();
                    h = w / ratio;
                }
                if (pressedHandle == CropHandle.TOP) r.top = r.bottom - h;
                else r.bottom = r.top + h;
                float cx = clamp(window.centerX(), bounds.left + w / 2, bounds.right - w / 2);
                r.left = cx - w / 2;
                r.right = cx + w / 2;
                break;
            }
            default: {
                // Corners: shrink the dragged rect to the ratio, anchored at the opposite corner.
                if (w / h > ratio) {
                    // Example with ratio 1 and a dragged rect 300x200: 300 / 200 = 1.5 > 1, so w
                    // becomes 200 and the rect is 200x200.
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
                // Corners only shrink the rect, and the opposite corner stays fixed, so a rect
                // that was inside bounds stays inside.
                if (pressedHandle == CropHandle.TOP_LEFT || pressedHandle == CropHandle.BOTTOM_LEFT) r.left = r.right - w;
                else r.right = r.left + w;
                if (pressedHandle == CropHandle.TOP_LEFT || pressedHandle == CropHandle.TOP_RIGHT) r.top = r.bottom - h;
                else r.bottom = r.top + h;
                break;
            }
        }
    }
}
