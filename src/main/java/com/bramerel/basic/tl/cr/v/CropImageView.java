package com.bramerel.basic.tl.cr.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bramerel.basic.crop.geometry.RectFitter;
import com.bramerel.basic.tl.cr.crp.crw.CropOverlayView;

/**
 * Image cropper: shows the bitmap centred and scaled down to fit (RectFitter), with a
 * CropOverlayView crop window over it, and cuts the window out of the bitmap in bitmap pixels.
 */
public class CropImageView extends FrameLayout {

    private Bitmap bitmap;
    private final Rect bitmapRect = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private CropOverlayView overlay;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Without this FrameLayout skips onDraw and the bitmap would never appear.
        setWillNotDraw(false);
        overlay = new CropOverlayView(context);
        // As a child, the overlay draws after onDraw, so it sits above the bitmap.
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Every new bitmap resets the crop window. Before layout the rect is empty, and
        // onSizeChanged fills it in.
        updateBitmapRect();
        invalidate();
    }

    /** 0 = off, 1 = while touching, 2 = always. */
    public void setGuidelines(int guidelines) {
        overlay.setGuidelines(guidelines);
    }

    /** With a fixed ratio the window keeps the ratio last set; either way the window is reset. */
    public void setFixedAspectRatio(boolean fixed) {
        overlay.setFixedAspectRatio(fixed);
    }

    /** Sets the window's X:Y ratio and resets the window to the largest centred rect of it. */
    public void setAspectRatio(float aspectRatioX, float aspectRatioY) {
        overlay.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize recomputes the image rect and resets the crop window, discarding the user's
        // selection.
        updateBitmapRect();
    }

    private void updateBitmapRect() {
        if (bitmap == null) {
            bitmapRect.setEmpty();
        } else {
            bitmapRect.set(RectFitter.fitBitmapToView(bitmap, this));
        }
        overlay.setBitmapRect(new RectF(bitmapRect));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmapRect.isEmpty()) {
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        }
    }

    /** The part of the bitmap under the crop window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (bitmapRect.isEmpty()) {
            // Before layout the whole bitmap is returned uncropped.
            return bitmap;
        }
        RectF window = overlay.getWindowRect();
        // Example: a 4000 px wide bitmap shown 1000 px wide gives scale 4. A window 100 px right
        // of the image's left edge starts at x = 400.
        float scaleX = bitmap.getWidth() / (float) bitmapRect.width();
        float scaleY = bitmap.getHeight() / (float) bitmapRect.height();
        int x = Math.max(0, Math.round((window.left - bitmapRect.left) * scaleX));
        int y = Math.max(0, Math.round((window.top - bitmapRect.top) * scaleY));
        // Clamps so rounding cannot reach past the bitmap. The minimum of 1 is there because
        // createBitmap throws on zero width or height.
        int w = Math.min(bitmap.getWidth() - x, Math.round(window.width() * scaleX));
        int h = Math.min(bitmap.getHeight() - y, Math.round(window.height() * scaleY));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }
}
