package com.bramerel.basic.tl.bl.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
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

/**
 * Paint-to-unblur view. A blurred copy of the source is shown under a mask that starts as the
 * source image. Strokes clear the mask so the blur shows through, and zoom mode pans and
 * pinch-zooms instead. setSource must be called before the first layout, because onSizeChanged
 * dereferences sourceBitmap.
 */
public class BlV extends View {
    private float strokeSize = 15;
    private float baseStrokeSize = 15;
    private boolean drawing = false;
    private boolean newStroke = false;
    private float fitScale = 1;
    private float scale = 1;
    private float offsetX = 0, offsetY = 0;
    private Matrix matrix = new Matrix();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 10f;
    private boolean zoomMode; // if zoom or paint

    private Context context;
    private Canvas maskCanvas;
    private BitmapShader shader;
    private Path path;
    private Bitmap maskBitmap;
    private Bitmap blurredBitmap;
    private Bitmap sourceBitmap;
    private ProgressBar progressBar;
    private Paint bitmapPaint;
    private Paint eraserPaint;
    private Paint strokePaint;

    public BlV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public BlV(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public BlV(Context context, AttributeSet attrs,
               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private int dpToPx(float dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest; for example, 15dp at density 2.0 gives 30px.
        return (int) (dp * scale + 0.5f); // converting dp to px
    }

    private void initPaints() {

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new PanListener());

        // init path
        path = new Path();

        // init paints

        // this is for finally blurred bitmap
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // this is used as eraser paint on mask bitmap
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(dpToPx(strokeSize, context));
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // this is used to draw now_drawing stroke on canvas
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(strokeSize, context));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Only ACTION_MOVE points are added. Once a move arrives, onDraw stops re-creating the temp
     * bitmap and starts drawing the live stroke.
     */
    private synchronized void addPoint(float x, float y) {
        drawing = true;
        newStroke = false;
        // add the point to path
        path.lineTo(x, y);
    }

    /**
     * Builds the view matrix from offset and scale. When scale is true it first resets scale to
     * fit the whole bitmap. Along each axis the bitmap is clamped between its right or bottom edge
     * and 0 when it is larger than the view, and centered otherwise. Offsets are in view pixels
     * and are divided by scale because the translation is applied before the scale.
     */
    private void centerBitmap(Bitmap bitmap, boolean scale) {
        // this condition computes the scale that fits the bitmap into the view
        if (scale) {
            // Fit scale is the inverse of the larger bitmap-to-view ratio. For example, a
            // 2000x1000 bitmap in a 1000x1000 view gives ratios 2 and 1, so the fit scale is 0.5.
            this.fitScale = 1f / Math.max((float) bitmap.getWidth()
                            / (float) getWidth(),
                    (float) bitmap.getHeight() / (float) getHeight());

            // set current scale to fit-scale
            // so that the initial view fits the bitmap to view size
            this.scale = this.fitScale;
        }

        float bitmapX = offsetX / this.scale; // offset X relative to bitmap space
        float bitmapY = offsetY / this.scale; // offset Y relative to bitmap space

        // first check for horizontal
        if (bitmap.getWidth() * this.scale > getWidth()) { // if scaled bitmap width is bigger than view width
            //then move to border
            if (this.offsetX < -(bitmap.getWidth() * this.scale
                    - getWidth())) { //compared to right-most position
                this.offsetX = -(bitmap.getWidth() * this.scale - getWidth()); // set to right-most
                bitmapX = this.offsetX / this.scale; // compute bitmap coordinates
            }
            if (this.offsetX > 0) { // compared to left-most position
                this.offsetX = 0; // reset to left-most (0 value)
                bitmapX = this.offsetX / this.scale; // compute bitmap coordinates
            }
        } else { // if scaled bitmap width is smaller or equal to view width
            // simply center it
            bitmapX = (getWidth() - bitmap.getWidth() * this.scale) / 2 / this.scale;
        }

        // same for vertical
        if (bitmap.getHeight() * this.scale > getHeight()) {
            if (this.offsetY < -(bitmap.getHeight() * this.scale - getHeight())) {
                this.offsetY = -(bitmap.getHeight() * this.scale - getHeight());
                bitmapY = this.offsetY / this.scale;
            }
            if (this.offsetY > 0) {
                this.offsetY = 0;
                bitmapY = this.offsetY / this.scale;
            }
        } else {
            bitmapY = (getHeight() - bitmap.getHeight() * this.scale) / 2 / this.scale;
        }

        // A fresh matrix discards any pan or zoom applied by the gesture listeners.
        matrix = new Matrix();

        matrix.postTranslate(bitmapX, bitmapY);

        matrix.postScale(this.scale, this.scale);

        // Keeps the on-screen stroke width constant as zoom grows.
        strokeSize = baseStrokeSize / zoom;
    }

    private void finishStroke() {
        newStroke = false;

        drawing = false;

        // Commits the stroke by clearing it out of the mask, permanently exposing the blurred
        // layer beneath. maskCanvas exists only after onSizeChanged has run.
        maskCanvas.drawPath(path, eraserPaint); // draw the path on the mask bitmap with eraser paint

        path.reset(); // reset the path

        setProgressVisible(false);
    }

    private void startStroke(float x, float y) {
        // start new stroke

        newStroke = true;

        setProgressVisible(true);

        path.moveTo(x, y);
    }


    /**
     * Blurs with RenderScript at the bitmap's own size. The radius is clamped to at least 1;
     * ScriptIntrinsicBlur accepts at most 25.
     */
    public Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // The output starts as a copy of the input so both allocations have matching size and
        // config.
        final Bitmap blurredBitmap = Bitmap.createBitmap(scaleBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        final Allocation input = Allocation.createFromBitmap(rs, scaleBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        if (radius < 1) {
            radius = 1;
        }
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(blurredBitmap);
        return blurredBitmap;
    }

    // below two methods are used to get data from activity

    public void setSource(Bitmap sourceBitmap, ProgressBar progressBar) {
        this.sourceBitmap = sourceBitmap;
        this.progressBar = progressBar;
    }

    public void setProgressVisible(boolean visible) {
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public Bitmap getFinalBitmap() {
        // Returns the source itself when it is null. Otherwise it stacks the mask over the blur at
        // bitmap resolution, independent of the view matrix.
        Bitmap outputB = sourceBitmap;
        if (sourceBitmap != null) {
            // create bitmap
            outputB = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // create canvas of that bitmap
            Canvas tc = new Canvas(outputB);

            // draw blurred bitmap on it
            tc.drawBitmap(blurredBitmap, 0, 0, bitmapPaint);

            // draw the mask bitmap on it
            tc.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }

        return outputB;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // From here on everything draws in bitmap coordinates, matching the inverse mapping in
        // onTouchEvent.
        canvas.concat(matrix);

        if (sourceBitmap != null) {
            // first draw (now) blurred bitmap on canvas
            canvas.drawBitmap(blurredBitmap, 0, 0, bitmapPaint);

            // 2nd draw the (now) mask bitmap on canvas
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);

            // the stroke being drawn is shown blurred through a temporary bitmap
            if (newStroke) {
                // ACTION_DOWN allocates a temp bitmap the size of the source for this stroke.
                tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                tempCanvas = new Canvas(tempBitmap);
            } else if (drawing) {
                if (tempCanvas != null) {
                    // each time fill the temp bitmap with white
                    tempCanvas.drawColor(Color.WHITE);

                    // then xfer SRC_OUT the mask bitmap
                    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    // SRC_OUT over white leaves white only where the mask is transparent, which is
                    // where earlier strokes already cleared it.
                    tempCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);

                    // then draw the now drawing path to the temp canvas
                    bitmapPaint.setXfermode(null);
                    // The stroke paint carries the blurred bitmap as a shader, so the live stroke
                    // previews the blur it will reveal.
                    tempCanvas.drawPath(path, strokePaint);

                    // then just draw the temp bitmap on canvas
                    canvas.drawBitmap(tempBitmap, 0, 0, bitmapPaint);
                }
            }

        }
    }

    Bitmap tempBitmap;
    Canvas tempCanvas;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // blur with radius 9

        blurredBitmap = blurBitmap(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), 9, context);

        shader = new BitmapShader(blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        strokePaint.setShader(shader);

        // The mask starts as a full copy of the source, hiding the blurred layer entirely. It is in
        // bitmap pixels, so a later size change keeps the strokes already cleared from it.
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            maskCanvas = new Canvas(maskBitmap);

            maskCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        }

        centerBitmap(sourceBitmap, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!zoomMode) { // only if paint mode

            Matrix inverse = new Matrix();
            // Touch points are mapped back through the inverse matrix so strokes land in bitmap
            // pixels at any pan or zoom.
            matrix.invert(inverse);

            float[] point = new float[]{event.getX(), event.getY()};
            inverse.mapPoints(point);
            // Logic to draw in bitmap space goes here
            int x = (int) point[0];
            int y = (int) point[1];

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startStroke(x, y);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    addPoint(x, y); // add point to path
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke(); // finish stroke
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // a cancelled stroke is emptied before it ends, so it clears nothing
                    path.reset();
                    finishStroke();
                    break;
                default:
                    // Any other action, such as multi-touch, is consumed without redrawing.
                    return true;
            }
            invalidate();
        } else { // pinch zoom mod
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    public void setStrokeWidth(int level) {

        // Level maps linearly to a base width in dp. For example, level 2 gives 15dp before zoom
        // compensation.
        strokeSize = ((level + 1) * 5);

        baseStrokeSize = strokeSize;

        strokeSize = baseStrokeSize / zoom;

        eraserPaint.setStrokeWidth(dpToPx(strokeSize, context));
        strokePaint.setStrokeWidth(dpToPx(strokeSize, context));

        invalidate();
    }

    public void setZoomMode(boolean zoom) {
        zoomMode = zoom;
    }


    // pan listener class
    final private class PanListener implements GestureDetector.OnGestureListener {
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

            // Pans by moving the matrix directly, without updating offsetX or offsetY and without
            // clamping, so the next centerBitmap call resets the pan.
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

    // zoom listener class
    final private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // get scale factor
            float scale = scaleDetector.getScaleFactor();
            float nextZoom = zoom * scale;
            // The strict lower bound means zoom can never return to exactly 1. Steps that would
            // leave 1..10 are dropped entirely, not clamped.
            if ((nextZoom > minZoom) && (nextZoom <= maxZoom)) { // if new zooming is good
                zoom *= scale;
                // scale the matrix around the gesture focus
                Matrix scaleMatrix = new Matrix();

                float focusX = scaleDetector.getFocusX();

                float focusY = scaleDetector.getFocusY();

                // Translate, scale, translate back scales about the pinch focus rather than the
                // view origin.
                scaleMatrix.postTranslate(-focusX, -focusY); // center gesture to origin

                scaleMatrix.postScale(scaleDetector.getScaleFactor(), scaleDetector.getScaleFactor());

                scaleMatrix.postTranslate(focusX, focusY); // return gesture center to its origin

                matrix.postConcat(scaleMatrix);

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

            // update new stroke on any zoom event
            strokeSize = baseStrokeSize / zoom;

            eraserPaint.setStrokeWidth(dpToPx(strokeSize, context));
            strokePaint.setStrokeWidth(dpToPx(strokeSize, context));
        }
    }
}
