/*
 * Shows a source bitmap scaled to fit the view and lets the user paint strokes over it, or pan and
 * pinch-zoom while zoom mode is on. Touch points pass through the inverse of the view matrix, so
 * the live path and the committed strokes live in the bitmap's own pixel coordinates. The live
 * path is previewed with a shader-filled brush, and on finger up it is drawn with the stroke paint
 * into a transparent overlay bitmap the size of the source. setSource must run before the first
 * layout, and fitBitmap must run before setDrawColor, since those steps build the bitmaps the
 * later calls use.
 */
package com.bramerel.basic.tl.dr.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;

import com.bramerel.basic.ColorRes;

public class DrV extends View {

    /**
     * Finished strokes go onto overlayBitmap through overlayCanvas; both are created once in
     * onSizeChanged and match the source's size.
     */
    private Canvas overlayCanvas;
    private Bitmap overlayBitmap;
    private Bitmap sourceBitmap;
    private Context context;
    private Paint strokePaint;
    private Paint brushPaint;
    private Paint backgroundPaint;
    private Paint bitmapPaint;
    private Path path;
    /**
     * baseStrokeWidth is the width in dp at zoom 1; scaledStrokeWidth divides it by zoom so pinch
     * zoom does not also thicken the stroke on screen.
     */
    private float scaledStrokeWidth = 7.5f;
    private float baseStrokeWidth = 7.5f;
    /**
     * fitScale fits the whole bitmap inside the view; scale is the factor the matrix applies and
     * is reset to fitScale on each layout.
     */
    private float fitScale = 1f;
    private float scale = 1f;
    private float translateX = 0;
    private float translateY = 0;
    /**
     * Maps bitmap coordinates to view coordinates; fitBitmap rebuilds it, and the gesture
     * listeners post-concat zoom and pan onto it.
     */
    private Matrix matrix = new Matrix();
    private boolean zoomMode;
    /**
     * zoom is the running product of accepted pinch factors and is kept strictly above minZoom and
     * at most maxZoom.
     */
    private float zoom = 1f;
    private float minZoom = 1f;
    Bitmap maskBitmap;
    Canvas maskCanvas;
    /**
     * Brush shader image: a solid color inside a transparent 1px border, so with CLAMP the edge
     * pixels that extend beyond it are transparent.
     */
    private Bitmap shaderBitmap;
    /**
     * Copy of the source with a transparent 1px border, used as the brush shader when erasing so
     * the preview shows the source under the finger.
     */
    private Bitmap eraserBitmap;
    private float maxZoom = 5f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ProgressBar progressBar;

    public DrV(Context context) {

        super(context);
        this.context = context;
        initPaints();
    }

    public DrV(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public DrV(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 7.5 dp at density 3 gives
     * 22.5 + 0.5 = 23 px.
     */
    private int dpToPx(float dp, Context context) {

        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initPaints() {

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        path = new Path();
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // brushPaint only previews the live path; FILTER_BITMAP_FLAG smooths the shader bitmap it
        // samples.
        brushPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.BLACK);
        brushPaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(getResources().getColor(ColorRes.basicBackgroundColor));
        backgroundPaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void lineTo(float x, float y) {

        path.lineTo(x, y);
    }

    /**
     * Example with ratio true: a 2000x1000 bitmap in a 1000x1000 view gives ratios 2 and 1, so
     * scale is 0.5; the width fills exactly, giving x offset 0, and the height of 500 gives y
     * offset (1000 - 500) / 2 / 0.5 = 500 bitmap pixels, which is 250 view pixels.
     */
    private void fitBitmap(Bitmap bitmap, boolean ratio) {

        float fitXScale;
        float fitYScale;
        if (ratio) {
            fitXScale = (float) bitmap.getWidth() / getWidth();
            fitYScale = (float) bitmap.getHeight() / getHeight();
            fitScale = 1 / Math.max(fitXScale, fitYScale);
            scale = fitScale;
        }
        // The translation is posted before the scale, so offsets are divided by scale to put them
        // in bitmap units.
        fitXScale = translateX / scale;
        fitYScale = translateY / scale;
        // When the scaled bitmap is wider than the view, translateX is held between the view width
        // minus the scaled width and 0, so no gap shows at either side; otherwise the bitmap is
        // centred.
        if (bitmap.getWidth() * scale > getWidth()) {
            float borderX = -(bitmap.getWidth() * scale - getWidth());
            if (translateX < borderX) {
                translateX = borderX;
                fitXScale = translateX / scale;
            }
            if (translateX > 0) {
                translateX = 0;
                fitXScale = translateX / scale;
            }
        } else {
            fitXScale = (getWidth() - bitmap.getWidth() * scale) / 2 / scale;
        }
        if (bitmap.getHeight() * scale > getHeight()) {
            float borderY = -(bitmap.getHeight() * scale - getHeight());
            if (translateY < borderY) {
                translateY = borderY;
                fitYScale = translateY / scale;
            }
            if (translateY > 0) {
                translateY = 0;
                fitYScale = translateY / scale;
            }
        } else {
            fitYScale = (getHeight() - bitmap.getHeight() * scale) / 2 / scale;
        }
        matrix = new Matrix();
        matrix.postTranslate(fitXScale, fitYScale);
        matrix.postScale(scale, scale);
        // Only the value is recomputed here; the paints keep their width until setStrokeWidth or
        // onScaleEnd applies it.
        scaledStrokeWidth = baseStrokeWidth / zoom;
        // Inner copy drawn back at (1, 1) leaves a transparent 1px border
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() - 2, sourceBitmap.getHeight() - 2, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(maskBitmap);
        tempCanvas.drawBitmap(sourceBitmap, -1, -1, bitmapPaint);
        eraserBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas eraserCanvas = new Canvas(eraserBitmap);
        eraserCanvas.drawBitmap(maskBitmap, 1, 1, bitmapPaint);
        shaderBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(shaderBitmap);
        // After the copy, maskBitmap is turned solid black, matching strokePaint's starting color
        // for the default brush.
        maskBitmap.eraseColor(Color.BLACK);
        maskCanvas.drawBitmap(maskBitmap, 1, 1, bitmapPaint);
        brushPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * Needs overlayCanvas from onSizeChanged and the progress bar from setSource; the path is in
     * bitmap coordinates, so it lands on the overlay pixels under the finger.
     */
    private void endStroke() {

        overlayCanvas.drawPath(path, strokePaint);
        path.reset();
        setProgressVisible(false);
    }

    private void startStroke(float startX, float startY) {

        setProgressVisible(true);
        path.moveTo(startX, startY);
    }

    /**
     * Refills the mask with the color and draws it at (1, 1), so the transparent border of
     * shaderBitmap stays untouched.
     */
    private void setShaderColor(int color) {

        maskBitmap.eraseColor(color);
        maskCanvas.drawBitmap(maskBitmap, 1, 1, bitmapPaint);
    }

    /**
     * Call before the view is laid out; the progress bar is dereferenced on every stroke start and
     * end.
     */
    public void setSource(Bitmap sourceBitmap, ProgressBar progressBar) {

        this.sourceBitmap = sourceBitmap;
        this.progressBar = progressBar;
    }

    public void setProgressVisible (boolean visible) {

        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns null if no source is set; the in-progress path is not part of the result, only
     * committed overlay strokes.
     */
    public Bitmap getFinalBitmap() {

        Bitmap finalBitmap = null;
        if (sourceBitmap != null) {
            finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(finalBitmap);
            finalCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            finalCanvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
        }
        return finalBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // All three layers draw in bitmap coordinates; the live path goes last so it shows above
        // committed strokes.
        canvas.concat(matrix);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, brushPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {

        super.onSizeChanged(width, height, oldW, oldH);
        // sourceBitmap must be set through setSource before the first layout, or this throws. The
        // overlay is in bitmap pixels, so a later size change keeps the strokes drawn on it.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        }
        fitBitmap(sourceBitmap, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors see every event in zoom mode, so pinch and pan can happen in one gesture
        // and no stroke is drawn.
        if (zoomMode) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        } else {
            Matrix inverse = new Matrix();
            // Example: with translate (0, 500) then scale 0.5, the view point (100, 300) becomes
            // (200, 600) - (0, 500) = (200, 100) in the bitmap.
            matrix.invert(inverse);
            float[] pts = new float[]{event.getX(), event.getY()};
            inverse.mapPoints(pts);
            int x = (int) pts[0];
            int y = (int) pts[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
                // A cancelled stroke is emptied before it ends, so it is never drawn.
                case MotionEvent.ACTION_CANCEL:
                    path.reset();
                    endStroke();
                    break;
                // Other actions, such as extra pointers, are consumed without a redraw.
                default:
                    return true;
            }
            // Reached only for the four handled actions, so each one repaints the preview or the
            // committed result.
            invalidate();
        }
        // Returning true in both modes keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setDrawColor(int color) {

        // Fully transparent white selects erase mode: CLEAR makes the committed stroke wipe
        // overlay pixels, and the preview shows the source copy instead of a color.
        if (color == Color.parseColor("#00FFFFFF")) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            brushPaint.setShader(new BitmapShader(eraserBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // Any other color drops the CLEAR mode again and recolors both the committed stroke
            // and the preview shader.
            strokePaint.setXfermode(null);
            strokePaint.setColor(color);
            setShaderColor(color);
            brushPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public void setStrokeWidth(int value) {

        // Maps the value linearly: 0 gives 2.5 dp and 2 gives 7.5 dp, the starting width; the
        // result is then divided by zoom and converted to px.
        baseStrokeWidth = (value + 1) * 2.5f;
        scaledStrokeWidth = baseStrokeWidth / zoom;
        strokePaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        brushPaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        invalidate();
    }

    /**
     * While true, touches only pan and zoom; strokes resume when it is false.
     */
    public void setZoomMode(boolean zoomMode) {

        this.zoomMode = zoomMode;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // This local shadows the scale field; it is only the step factor of the current pinch
            // event.
            float scale = scaleDetector.getScaleFactor();
            float currentZoom = zoom * scale;
            // A step that would leave zoom outside its range is ignored entirely, so matrix and
            // zoom stay in step.
            if (currentZoom > minZoom && currentZoom <= maxZoom) {
                zoom *= scale;
                Matrix temp = new Matrix();
                float focusX = scaleDetector.getFocusX();
                float focusY = scaleDetector.getFocusY();
                // Scaling about the focus point keeps the spot under the fingers fixed on screen.
                temp.postTranslate(-focusX, -focusY);
                temp.postScale(scaleDetector.getScaleFactor(), scaleDetector.getScaleFactor());
                temp.postTranslate(focusX, focusY);
                matrix.postConcat(temp);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Widths are updated once when the pinch ends rather than on every step.
            scaledStrokeWidth = baseStrokeWidth / zoom;
            strokePaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
            brushPaint.setStrokeWidth(dpToPx(scaledStrokeWidth, context));
        }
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated to move the image with the finger.
            matrix.postTranslate(-distanceX, -distanceY);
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
}
