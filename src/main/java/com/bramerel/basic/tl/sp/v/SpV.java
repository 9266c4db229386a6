/*
 * Shows a bitmap beneath a same-sized mask that starts as its grayscale copy, and lets touch
 * strokes either clear the mask to reveal colour or paint gray back onto it. Touches are mapped
 * through the inverse of the display matrix into bitmap pixels and gathered into a path by
 * beginStroke, extendStroke and endStroke. The path reaches the mask only on release, while onDraw
 * previews it during the stroke. In zoom mode the same touches feed scale and pan detectors that
 * change the display matrix instead. setSource must run before the first layout, because
 * onSizeChanged builds the gray copy and the mask from the source.
 */
package com.bramerel.basic.tl.sp.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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

public class SpV extends View {
    private Bitmap source;
    private Bitmap grayBitmap;
    /**
     * Holds the gray overlay in bitmap pixels; transparent pixels let the colour source show
     * through in onDraw and getFinalBitmap.
     */
    private Bitmap maskBitmap;
    private BitmapShader shader;
    private Paint erasePaint, brushPaint;
    private Canvas maskCanvas;
    private Path path;
    private Paint bitmapPaint;
    /**
     * Widths are in dp and converted with dpToPx; baseStrokeWidth is divided by zoomScale so a
     * stroke covers about the same screen width at any zoom.
     */
    private float strokeWidth = 25f, baseStrokeWidth = 25f;
    private boolean drawing = false, pressed = false;
    private float fitScale = 1f, scale = 1f;
    private float offsetX = 0f, offsetY = 0f;
    /**
     * Maps bitmap pixels to view pixels; onDraw applies it and onTouchEvent inverts it.
     */
    private Matrix matrix = new Matrix();
    private Context context;
    private ProgressBar progressBar;
    private float zoomScale = 1f;
    private float minZoom = 1f, maxZoom = 10f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean zoomMode;

    public SpV(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SpV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SpV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private int dpToPx(float dp, Context context) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 25 dp at density 3 gives
        // 75.5, which becomes 75.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private synchronized void extendStroke(float x, float y) {
        // Clearing pressed here stops onDraw from allocating a new layer on every move; drawing
        // switches onDraw to the preview branch.
        drawing = true;
        pressed = false;
        path.lineTo(x, y);
    }

    private void fitBitmap(Bitmap bitmap, boolean calculate) {
        float x = 0, y = 0;
        // Fit scale;
        if (calculate) {
            // Ratios of bitmap size to view size; the larger ratio limits the fit, e.g. 2000x1000
            // in a 1000x1000 view gives 2 and 1, so scale becomes 0.5.
            float width = (float) bitmap.getWidth() / (float) getWidth();
            float height = (float) bitmap.getHeight() / (float) getHeight();
            float max = Math.max(width, height);
            fitScale = 1f / max;
            scale = fitScale;
        }
        //Fit Offset X
        x = offsetX / scale;
        y = offsetY / scale;

        if (bitmap.getWidth() * scale > getWidth()) {
            // When the scaled bitmap is wider than the view, offsetX is clamped between this
            // negative overhang and 0, so no empty border shows.
            float boundingBoxWidth = -(bitmap.getWidth() * scale - getWidth());
            if (offsetX < boundingBoxWidth) {
                offsetX = boundingBoxWidth;
                x = offsetX / scale;
            }
            if (offsetX > 0) {
                offsetX = 0;
                x = offsetX / scale;
            }
        } else {
            // A narrower bitmap is centred instead; in the 2000x1000 example the height of 500
            // leaves (1000 - 500) / 2 / 0.5 = 500 bitmap units, i.e. 250 screen pixels above it.
            x = ((getWidth() - bitmap.getWidth() * scale) / 2f) / scale;
        }
        // Fit Offset Y
        if (bitmap.getHeight() * scale > getHeight()) {
            float boundingBoxHeight = -(bitmap.getHeight() * scale - getHeight());
            if (offsetY < boundingBoxHeight) {
                offsetY = boundingBoxHeight;
                y = offsetY / scale;
            }
            if (offsetY > 0) {
                offsetY = 0;
                y = offsetY / scale;
            }
        } else {
            y = ((getHeight() - bitmap.getHeight() * scale) / 2f) / scale;
        }
        // A fresh matrix drops any zoom or pan applied through the gesture listeners.
        matrix = new Matrix();
        matrix.postTranslate(x, y);
        matrix.postScale(scale, scale);
        strokeWidth = baseStrokeWidth / zoomScale;
    }

    private void beginStroke(float x, float y) {
        // pressed makes the next onDraw allocate the preview layer at source size.
        pressed = true;
        // Needs the progress bar from setSource, otherwise the first touch fails.
        setProgressVisible(true);
        path.moveTo(x, y);
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        gestureDetector = new GestureDetector(context, new PanListener());
        path = new Path();
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(dpToPx(strokeWidth, context));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes committed strokes erase mask pixels, which reveals the colour source.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(dpToPx(strokeWidth, context));
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC makes the preview stroke replace layer pixels with the shader colour rather than
        // blending.
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

    }

    private void endStroke() {
        pressed = false;
        drawing = false;
        // The stroke reaches the mask only here, in bitmap coordinates, so the mask and
        // getFinalBitmap stay independent of zoom and pan.
        maskCanvas.drawPath(path, erasePaint);
        path.reset();
        setProgressVisible(false);
    }

    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every pixel into its gray value while keeping alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public void showSource() {
        // Restores erase mode: strokes clear the mask and the preview is shaded from the colour
        // source.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        erasePaint.setShader(null);
    }

    public void setSource(Bitmap source, ProgressBar progressBar) {
        this.source = source;
        this.progressBar = progressBar;
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : View.INVISIBLE);
    }

    public void showGrayscale() {
        // With no transfer mode and the gray shader, committed strokes paint gray back over the
        // mask instead of clearing it.
        erasePaint.setXfermode(null);
        shader = new BitmapShader(grayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        erasePaint.setShader(shader);
    }

    public Bitmap getFinalBitmap() {
        Bitmap finalBitmap = null;
        if (source != null) {
            // Composes at the source's own resolution, unaffected by the display matrix; returns
            // null if no source has been set.
            finalBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(source, 0, 0, bitmapPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
        return finalBitmap;
    }

    Bitmap layerBitmap;
    Canvas layerCanvas;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.concat(matrix);
        if (source != null) {
            canvas.drawBitmap(source, 0, 0, bitmapPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            if (pressed) {
                // A new layer is allocated once per stroke, on the first frame after ACTION_DOWN.
                layerBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                layerCanvas = new Canvas(layerBitmap);
            } else if (drawing && layerCanvas != null) {
                // Preview of the current stroke, limited to the area the mask still covers
                layerCanvas.drawColor(Color.WHITE);
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                layerCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
                // bitmapPaint is shared with the plain draws above, so its transfer mode must be
                // reset before drawing the layer.
                bitmapPaint.setXfermode(null);
                layerCanvas.drawPath(path, brushPaint);
                canvas.drawBitmap(layerBitmap, 0, 0, bitmapPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gray copy is rebuilt on every size change, while the mask below is created only
        // once.
        grayBitmap = toGrayscale(source.copy(Bitmap.Config.ARGB_8888, true));
        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(shader);
        // The mask starts as a full grayscale copy, so the composite shows gray until strokes
        // clear parts of it. It is in bitmap pixels, so a later size change keeps the strokes.
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(grayBitmap, 0, 0, null);
        }
        fitBitmap(source, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomMode) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        } else {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] pts = new float[2];
            pts[0] = event.getX();
            pts[1] = event.getY();
            // Converts the touch point into bitmap pixels, e.g. with translate(0, 500) and then
            // scale 0.5, view point (100, 300) maps to bitmap point (200, 100).
            inverse.mapPoints(pts);
            int x = (int) (pts[0]);
            int y = (int) (pts[1]);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled stroke is emptied before it ends, so it is never committed to
                    // the mask.
                    path.reset();
                    endStroke();
                    break;
                default:
                    // Other actions, such as a second pointer, are consumed without touching the
                    // path or redrawing.
                    return true;
            }
            invalidate();
        }

        return true;
    }

    private class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Only zooms that stay above minZoom and at most maxZoom are applied, e.g. at
            // zoomScale 2 a factor of 1.1 gives 2.2 and is applied, while at zoomScale 1 any
            // shrinking factor is ignored.
            float newzoom = scaleDetector.getScaleFactor() * zoomScale;
            if (newzoom > minZoom && newzoom <= maxZoom) {
                zoomScale *= scaleDetector.getScaleFactor();
                Matrix transformation = new Matrix();
                float focusx = scaleDetector.getFocusX();
                float focusy = scaleDetector.getFocusY();
                // Moving the focus to the origin, scaling, and moving back keeps the point under
                // the fingers fixed on screen.
                transformation.postTranslate(-focusx, -focusy);
                transformation.postScale(scaleDetector.getScaleFactor(), scaleDetector.getScaleFactor());
                transformation.postTranslate(focusx, focusy);
                // postConcat applies the zoom in view coordinates, after the existing
                // bitmap-to-view mapping.
                matrix.postConcat(transformation);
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
            // Widths change only when the gesture ends, e.g. zoomScale 2 gives 12.5 dp, which is
            // 25 px at density 2.
            strokeWidth = baseStrokeWidth / zoomScale;
            erasePaint.setStrokeWidth(dpToPx(strokeWidth, context));
            brushPaint.setStrokeWidth(dpToPx(strokeWidth, context));
        }
    }

    private class PanListener implements GestureDetector.OnGestureListener {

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
            // negated to make the image follow the finger.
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

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
    }
}
