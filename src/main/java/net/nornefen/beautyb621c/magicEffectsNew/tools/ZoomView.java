package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container that zooms and pans its content with two fingers. One finger is passed on to the
 * content (in content coordinates) for drawing; while two fingers zoom, drawingEnabled is false so
 * the drawing views ignore the moves. At zoom 1 the content is shown and touched unchanged.
 */
public class ZoomView extends FrameLayout {

    /**
     * True unless a two-finger zoom is in progress; the drawing views draw only while it is set.
     */
    public static boolean drawingEnabled = true;

    private static final float MAX_ZOOM = 4.0F;

    /**
     * Current zoom, 1 or more; callers may set it back to 1 and invalidate.
     */
    public float zoom = 1.0F;

    // content point (cx, cy) is shown at (cx * zoom + panX, cy * zoom + panY)
    private float panX;
    private float panY;

    private float startSpan;
    private float startZoom;
    private float startFocusX;
    private float startFocusY;
    private float startPanX;
    private float startPanY;
    private boolean zooming;

    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the zoom at 1 or more and the content covering the view.
     */
    private void clamp() {
        if (zoom < 1.0F) {
            zoom = 1.0F;
        }
        if (zoom > MAX_ZOOM) {
            zoom = MAX_ZOOM;
        }
        // Pan is kept between (view size - scaled size) and 0, so the content always covers the
        // view. On a 500px-wide view at zoom 2, panX stays in -500..0.
        panX = Math.min(0, Math.max(getWidth() - getWidth() * zoom, panX));
        panY = Math.min(0, Math.max(getHeight() - getHeight() * zoom, panY));
        matrix.setScale(zoom, zoom);
        matrix.postTranslate(panX, panY);
        // inverse maps view touches back into content coordinates for the children.
        matrix.invert(inverse);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clamping here lets a zoom that a caller set directly take effect before drawing.
        clamp();
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // drawingEnabled is static and shared by every ZoomView and drawing view.
                drawingEnabled = true;
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom. A third finger does not reset the start
                // values.
                if (event.getPointerCount() == 2) {
                    drawingEnabled = false;
                    zooming = true;
                    startSpan = span(event);
                    startZoom = zoom;
                    startFocusX = (event.getX(0) + event.getX(1)) / 2;
                    startFocusY = (event.getY(0) + event.getY(1)) / 2;
                    startPanX = panX;
                    startPanY = panY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // startSpan > 0 avoids dividing by zero when both fingers went down at the same
                // point.
                if (zooming && event.getPointerCount() >= 2 && startSpan > 0) {
                    zoom = startZoom * span(event) / startSpan;
                    if (zoom < 1.0F) {
                        zoom = 1.0F;
                    }
                    if (zoom > MAX_ZOOM) {
                        zoom = MAX_ZOOM;
                    }
                    // The content point that was under the fingers' centre stays under it.
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    float focusY = (event.getY(0) + event.getY(1)) / 2;
                    // Example: at start zoom 1 and pan 0 with the centre at (200,300), the content
                    // point is (200,300). At zoom 2 with the centre unchanged, pan becomes
                    // (-200,-300).
                    float contentX = (startFocusX - startPanX) / startZoom;
                    float contentY = (startFocusY - startPanY) / startZoom;
                    panX = focusX - contentX * zoom;
                    panY = focusY - contentY * zoom;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawingEnabled = true;
                zooming = false;
                break;
        }
        // This clamp also limits the pan worked out above, so the focus point may drift at the
        // edges.
        clamp();
        // The whole gesture is kept here, so a pinch works even where no content is touched.
        if (zoom == 1.0F) {
            super.dispatchTouchEvent(event);
            return true;
        }
        // The copy is transformed so the incoming event is left unchanged. The copy is recycled
        // once it has been dispatched.
        MotionEvent contentEvent = MotionEvent.obtain(event);
        contentEvent.transform(inverse);
        super.dispatchTouchEvent(contentEvent);
        contentEvent.recycle();
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
