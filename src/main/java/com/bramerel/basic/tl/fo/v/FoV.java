/*
 * Shows a bitmap blurred everywhere except inside a movable, resizable circle or square, where the
 * sharp pixels show through. Callers must call setSource before the view is laid out.
 * onSizeChanged then blurs the source, installs it as a shader on fillPaint and runs fitToBitmap,
 * which builds the bitmap-to-view matrix and puts the shape at the bitmap center. Touches are
 * mapped into bitmap coordinates: one finger drags the shape, and a second finger switches to
 * resizing it through ScaleListener. onDraw and getFinalBitmap paint the same layers, and a
 * Handler hides the shape's border two seconds after a gesture ends.
 */
package com.bramerel.basic.tl.fo.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;

public class FoV extends View {
    private Context context;
    private ScaleGestureDetector scaleDetector;
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Paint bitmapPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Path maskPath;
    private ProgressBar progressBar;
    private boolean pinching = false;
    private boolean showBorder = false;
    private boolean circleMode = true;
    private boolean rectMode = false;
    /**
     * Where the current gesture started, in bitmap coordinates; moveShape and pan measure the drag
     * from here.
     */
    private float touchX;
    private float touchY;
    /**
     * Shape center in bitmap pixels; it changes only when pan commits a drag or fitToBitmap resets
     * it.
     */
    private float centerX;
    private float centerY;
    /**
     * Base half-size of the shape in bitmap pixels, multiplied by radiusScale whenever the shape
     * is rebuilt.
     */
    private float radius = 200;

    private float fitScale = 1.0f;

    private float baseScale = 1.0f;
    /**
     * Offsets in view pixels, which fitToBitmap clamps to between minus the overflow and 0 when
     * the scaled bitmap is larger than the view.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    /**
     * Maps bitmap coordinates to view coordinates; onDraw concatenates it and onTouchEvent inverts
     * it.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix panMatrix = new Matrix();
    private float zoom = 1.0f;
    /**
     * Multiplier on radius that pinching changes; radiusScaleBase and zoomBase hold its reference
     * values for the current pinch.
     */
    private float radiusScale = 1.0f;
    /**
     * ScaleListener ignores any zoom step that would leave the range above 0.2 and up to 10.
     */
    private float minZoom = 0.2f;
    private float maxZoom = 10.0f;
    private float radiusScaleBase = 1.0f;
    private float zoomBase = 0.0f;
    private boolean scaling = false;
    /**
     * The Handler is bound to the thread that creates the view and runs the delayed border hiding.
     */
    private Handler handler = new Handler();

    public FoV(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public FoV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public FoV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Converts dp to pixels, rounding to nearest: 10 dp at density 2.625 gives 26.25 + 0.5 =
     * 26.75, truncated to 26.
     */
    private int dpToPx(float f, Context context) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Blurs with RenderScript's Gaussian intrinsic, which accepts radii up to 25, so the lower
     * bound is enforced here.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
        /* the blur radius must be at least 1 */
        final int blurRadius = radius < 1 ? 1 : radius;

        /* the bitmap keeps its original size */
        float scale = 1;

        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);

        // With scale fixed at 1 the size is kept, so the blur runs at full resolution.
        Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // result backs the output allocation and receives the blurred pixels through copyTo.
        Bitmap result = Bitmap.createBitmap(bitmapScale);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmapScale);
        Allocation tmpOut = Allocation.createFromBitmap(rs, result);

        blur.setRadius(blurRadius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);

        tmpOut.copyTo(result);

        return result;
    }

    /**
     * Clears showBorder and redraws after 2000 ms; beginTouch and the shape setters remove this
     * pending callback so a new gesture keeps the border visible.
     */
    private void hideBorderDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBorder = false;
                invalidate();
            }
        }, 2000);
    }

    /**
     * Commits a finished drag by moving the center by the offset from the touch start, which
     * matches the position moveShape drew last.
     */
    private void pan(float x, float y) {
        float dx = x - touchX;
        float dy = y - touchY;
        centerX = centerX + dx;
        centerY = centerY + dy;
    }

    /**
     * Recomputes the view matrix and resets the shape; with resetScale the scale is refit,
     * otherwise the current baseScale is kept.
     */
    private synchronized void fitToBitmap(Bitmap bitmap, boolean resetScale) {
        if (resetScale) {
            float scaleX = (float) bitmap.getWidth() / getWidth();
            float scaleY = (float) bitmap.getHeight() / getHeight();

            // Takes the factor of the tighter axis: a 2000x1000 bitmap in a 1000x1000 view gives
            // scaleX 2 and scaleY 1, so fitScale is 0.5.
            fitScale = 1 / (Math.max(scaleX, scaleY));
            baseScale = fitScale;
        }

        // These locals are in bitmap pixels because the matrix translates before it scales, so
        // each view-pixel offset is divided by baseScale.
        float offsetX = 0;
        float offsetY = 0;
        // When the scaled width overflows the view, the stored offset is clamped so that no gap
        // shows at either edge.
        if (bitmap.getWidth() * baseScale > getWidth()) {
            offsetX = -(bitmap.getWidth() * baseScale - getWidth());
            if (this.offsetX < offsetX) {
                this.offsetX = offsetX;
                offsetX = this.offsetX / baseScale;
            } else {
                offsetX = this.offsetX / baseScale;
            }
            if (this.offsetX > 0) {
                this.offsetX = 0;
                offsetX = this.offsetX / baseScale;
            }
        } else {
            offsetX = (getWidth() - bitmap.getWidth() * baseScale) / 2 / baseScale;
        }

        if (bitmap.getHeight() * baseScale > getHeight()) {
            offsetY = -(bitmap.getHeight() * baseScale - getHeight());
            if (this.offsetY < offsetY) {
                this.offsetY = offsetY;
                offsetY = this.offsetY / baseScale;
            } else {
                offsetY = this.offsetY / baseScale;
            }
            if (this.offsetY > 0) {
                this.offsetY = 0;
                offsetY = this.offsetY / baseScale;
            }
        } else {
            // Otherwise the bitmap is centered: in the 2000x1000 example the height gives (1000 -
            // 500) / 2 / 0.5 = 500 bitmap pixels, which after scaling is a 250-pixel top margin.
            offsetY = (getHeight() - bitmap.getHeight() * baseScale) / 2 / baseScale;
        }

        drawMatrix = new Matrix();
        drawMatrix.postTranslate(offsetX, offsetY);
        drawMatrix.postScale(baseScale, baseScale);

        panMatrix = new Matrix();
        panMatrix.postTranslate(offsetX, offsetY);
        panMatrix.postScale(baseScale, baseScale);

        // Integer division, so an odd width such as 1001 puts the center at 500.
        centerX = bitmap.getWidth() / 2;
        centerY = bitmap.getHeight() / 2;

        zoom = 1.0f;
        radiusScaleBase = 1.0f;
        zoomBase = 0.0f;
        radiusScale = 1.0f;
        // The shape starts at a fifth of the bitmap width, for example 400 pixels for a
        // 2000-pixel-wide bitmap.
        radius = bitmap.getWidth() / 5f;

        maskPath.reset();

        if (circleMode) {
            maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        } else {
            maskPath.addRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius,
                    Path.Direction.CW);
        }

        hideBorderDelayed();
    }

    private void initialize() {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        GestureDetector detector = new GestureDetector(context, new GestureListener());
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // fillPaint later gets the sharp source as its shader, so filling maskPath paints
        // unblurred pixels inside the shape.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(dpToPx(10f, context));
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(dpToPx(2f, context));
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(Color.parseColor("#F7ECE9"));
        borderPaint.setStyle(Paint.Style.STROKE);

        maskPath = new Path();
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float dx, float dy) {
            panMatrix.postTranslate(-dx, -dy);
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Rebuilds the mask at the center plus the drag offset without moving centerX and centerY, so
     * every move event measures from the same start point.
     */
    private synchronized void moveShape(float x, float y) {
        float dx = x - touchX;
        float dy = y - touchY;

        maskPath.reset();

        if (circleMode) {
            maskPath.addCircle(centerX + dx, centerY + dy, radius * radiusScale, Path.Direction.CW);
        } else {
            maskPath.addRect(centerX + dx - radius * radiusScale, centerY + dy - radius * radiusScale,
                    centerX + dx + radius * radiusScale, centerY + dy + radius * radiusScale, Path.Direction.CW);
        }
    }

    /**
     * Ends a gesture: leaves pinch mode, hides the progress bar and schedules the border to
     * disappear.
     */
    private void release() {
        pinching = false;
        setLoading(false);
        hideBorderDelayed();
    }

    /**
     * Starts a gesture by showing the progress bar and border and recording the start point. It
     * also removes any pending hide so the border does not vanish mid-drag.
     */
    private void beginTouch(float x, float y) {
        setLoading(true);
        showBorder = true;
        touchX = x;
        touchY = y;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * After a pinch step, rebuilds the mask around the unchanged center using the current
     * radiusScale.
     */
    private void resizeShape() {
        maskPath.reset();

        if (circleMode) {
            maskPath.addCircle(centerX, centerY, radius * radiusScale, Path.Direction.CW);
        } else {
            maskPath.addRect(centerX - radius * radiusScale, centerY - radius * radiusScale,
                    centerX + radius * radiusScale, centerY + radius * radiusScale, Path.Direction.CW);
        }
    }

    /**
     * Must run before layout, since onSizeChanged reads the bitmap and setLoading uses the
     * progress bar.
     */
    public void setSource(Bitmap bitmap, ProgressBar progressBar) {
        sourceBitmap = bitmap;
        this.progressBar = progressBar;
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
    }

    /**
     * Paints the same layers as onDraw but without drawMatrix, so the result has the source's own
     * size and the mask lands in bitmap pixels; it returns null when no source is set.
     */
    public Bitmap getFinalBitmap() {
        Bitmap out = null;
        if (sourceBitmap != null) {
            out = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, bitmapPaint);
            canvas.drawBitmap(blurredBitmap, 0.0f, 0.0f, bitmapPaint);
            canvas.drawPath(maskPath, fillPaint);
        }
        return out;
    }

    /**
     * Layer order matters: the blurred copy covers the source, then the mask is filled with the
     * sharp shader, then the border is stroked over it while showBorder is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // All layers are drawn in bitmap coordinates, so the shader and the mask line up with
            // the bitmaps.
            canvas.concat(drawMatrix);
            canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, bitmapPaint);
            canvas.drawBitmap(blurredBitmap, 0.0f, 0.0f, bitmapPaint);
            canvas.drawPath(maskPath, fillPaint);
            if (showBorder) {
                canvas.drawPath(maskPath, borderPaint);
            }
        }
    }

    /**
     * Every size change blurs the source again with radius 11 and resets the scale and the shape.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        blurredBitmap = blurBitmap(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), 11, context);
        // CLAMP repeats the edge pixels for any part of the shape that extends past the bitmap.
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        showBorder = true;
        fitToBitmap(sourceBitmap, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // map the touch point into bitmap coordinates
        Matrix inverse = new Matrix();
        // Inverting the matrix turns view touch positions into bitmap pixels, the same space as
        // the center and maskPath; the int casts then drop fractions.
        drawMatrix.invert(inverse);
        float[] touch = {event.getX(), event.getY()};
        inverse.mapPoints(touch);
        int x = (int) touch[0];
        int y = (int) touch[1];
        
        // ACTION_MASK strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                beginTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    scaleDetector.onTouchEvent(event);
                    resizeShape();
                } else {
                    moveShape(x, y);
                }
                break;
            // A second finger commits the one-finger drag so far before switching to pinch mode,
            // and returns without redrawing.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!pinching) {
                    pan(x, y);
                }
                pinching = true;
                return true;
            // A drag is committed only when it was not a pinch; after a pinch the center stays
            // where it was.
            case MotionEvent.ACTION_UP:
                if (!pinching) {
                    pan(x, y);
                }
                release();
                scaleDetector.onTouchEvent(event);
                break;
            // Other actions are consumed without a redraw.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Turns pinch steps into radiusScale: the first accepted step sets zoomBase, and later steps
     * add the zoom gained since then to radiusScaleBase. From zoom 1 and base 1, two factors of
     * 1.1 give zoom 1.1 with radiusScale 1, then zoom 1.21 with radiusScale 1 + 0.11 = 1.11.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = scaleDetector.getScaleFactor();
            float finalZoom = zoom * scale;
            // A step that would take zoom to 0.2 or below, or above 10, is dropped whole.
            if (finalZoom > minZoom && finalZoom <= maxZoom) {
                zoom *= scale;
                if (!scaling) {
                    scaling = true;
                    zoomBase = zoom;
                }
                radiusScale = radiusScaleBase + (zoom - zoomBase);
                // Scales panMatrix about the pinch focus by moving the focus to the origin,
                // scaling, then moving it back.
                Matrix mtx = new Matrix();
                float focusX = scaleDetector.getFocusX();
                float focusY = scaleDetector.getFocusY();
                mtx.postTranslate(-focusX, -focusY);
                mtx.postScale(scaleDetector.getScaleFactor(), scaleDetector.getScaleFactor());
                mtx.postTranslate(focusX, focusY);
                panMatrix.postConcat(mtx);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Both ends of a pinch store the current radiusScale as the base, so the next pinch
            // continues from the shape's present size.
            radiusScaleBase = radiusScale;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            radiusScaleBase = radiusScale;
            scaling = false;
        }
    }

    /**
     * Acts only while the shape is not already a circle; it then shows the border and calls
     * fitToBitmap without rescaling, which recenters the shape and resets its size.
     */
    public void setCircle(boolean set) {
        if (!circleMode) {
            circleMode = set;
            rectMode = !set;
            showBorder = true;
            handler.removeCallbacksAndMessages(null);
            fitToBitmap(sourceBitmap, false);
            invalidate();
        }
    }

    /**
     * Does the same as setCircle for the square shape, acting only while the shape is not already
     * a square.
     */
    public void setRect(boolean set) {
        if (!rectMode) {
            rectMode = set;
            circleMode = !set;
            showBorder = true;
            handler.removeCallbacksAndMessages(null);
            fitToBitmap(sourceBitmap, false);
            invalidate();
        }
    }

}
