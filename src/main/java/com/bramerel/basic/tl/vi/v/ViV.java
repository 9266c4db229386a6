package com.bramerel.basic.tl.vi.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Image view with a vignette drawn over the picture inside {@link #setRect(RectF)}: clear inside
 * an oval, darker towards the edges for a positive intensity and lighter for a negative one, with
 * strength |intensity| / 100. In edit mode the oval is outlined and can be dragged with one finger
 * or resized with two.
 */
public class ViV extends ImageViewTouch {

    private final RectF rect = new RectF();
    private final RectF oval = new RectF();
    private int intensity = 0;
    private boolean editMode = true;

    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private ScaleGestureDetector ovalScaler;
    private float lastX, lastY;

    public ViV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ovalScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                float hw = oval.width() / 2 * f, hh = oval.height() / 2 * f;
                float min = 20 * getResources().getDisplayMetrics().density;
                // Rejects a step that would make either axis under 20dp, or a half-axis over twice
                // the area's size, so the oval can grow to about four times the area. Returning
                // true still tells the detector the step was handled, so rejected movement does
                // not build up into a jump later.
                if (hw * 2 < min || hh * 2 < min || hw > rect.width() * 2 || hh > rect.height() * 2) {
                    return true;
                }
                float cx = oval.centerX(), cy = oval.centerY();
                // Resizes about the current centre, so a pinch never moves the oval.
                oval.set(cx - hw, cy - hh, cx + hw, cy + hh);
                invalidate();
                return true;
            }
        });
    }

    /** The area the vignette covers, in view pixels; the oval starts centred, inset by a tenth. */
    public void setRect(RectF rect) {
        this.rect.set(rect);
        oval.set(rect);
        oval.inset(rect.width() / 10f, rect.height() / 10f);
        invalidate();
    }

    /** -100..100: positive darkens the edges, negative lightens them, 0 shows no vignette. */
    public void setVignetteIntensity(int intensity) {
        this.intensity = Math.max(-100, Math.min(100, intensity));
        invalidate();
    }

    /** Shows (true) or hides (false) the oval outline and its handle. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect.isEmpty() || oval.isEmpty()) {
            return;
        }
        if (intensity != 0) {
            // Maps |intensity| onto alpha 0..255. For example, 50 gives 127.5, which rounds to
            // 128.
            int alpha = Math.round(Math.abs(intensity) / 100f * 255);
            int edge = intensity > 0 ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 255, 255, 255);
            // The transparent stop has the same RGB as the edge colour, so the blend only fades in
            // alpha. Transparent black fading to white would pass through grey.
            int clear = intensity > 0 ? Color.argb(0, 0, 0, 0) : Color.argb(0, 255, 255, 255);
            // A unit gradient stretched to the oval: clear up to 0.8 of the oval's radius, full
            // colour at 1.6 of it and beyond.
            RadialGradient gradient = new RadialGradient(0, 0, 1.6f, new int[]{clear, clear, edge},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            shaderMatrix.reset();
            // Scale first, then postTranslate, so the centre offset is not itself scaled. Unequal
            // half-axes turn the round gradient into the oval's ellipse.
            shaderMatrix.setScale(oval.width() / 2, oval.height() / 2);
            shaderMatrix.postTranslate(oval.centerX(), oval.centerY());
            gradient.setLocalMatrix(shaderMatrix);
            vignettePaint.setShader(gradient);
            // CLAMP keeps the edge colour past radius 1.6, so the whole area outside the stretched
            // gradient gets full strength.
            canvas.drawRect(rect, vignettePaint);
        }
        if (editMode) {
            canvas.drawOval(oval, outlinePaint);
            canvas.drawCircle(oval.centerX(), oval.centerY(), 6 * getResources().getDisplayMetrics().density, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode, or before setRect, touches go to the zoom and pan of the base class.
        // In edit mode they never reach it.
        if (!editMode || rect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // The scaler sees every event first, so isInProgress below is current for this event.
        ovalScaler.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !ovalScaler.isInProgress()) {
                    // Only the centre is clamped to the area, so the oval itself may extend past
                    // it.
                    float cx = Math.max(rect.left, Math.min(rect.right, oval.centerX() + event.getX() - lastX));
                    float cy = Math.max(rect.top, Math.min(rect.bottom, oval.centerY() + event.getY() - lastY));
                    oval.offset(cx - oval.centerX(), cy - oval.centerY());
                    invalidate();
                }
                // Updated even when no drag happened, so the first drag after a pinch does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down becomes the reference for the next drag.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }
}
