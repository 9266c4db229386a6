/*
 * Keeps a left/right mirror of a bitmap inside a caller's RelativeLayout, with the roles of the
 * two panes swapped. Here mirrorView, the right pane, holds the unflipped half-width crop and
 * originalView, the left pane, its flip. The constructor builds the panes, draws the crop at the
 * starting offset and installs a drag listener on the container; that listener then reads and
 * writes offset and lastTouchX and rebuilds both images on every move.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Same layout as HorizontalMirrorLeft, but the unflipped crop goes in the right pane and its flip
 * in the left pane.
 */
public class HorizontalMirrorRight extends View {
    Context context;
    Bitmap sourceBitmap, croppedBitmap;
    ImageView mirrorView, originalView;
    /**
     * offset is the left edge of the half-width crop, clamped to 0..maxOffset so the window never
     * leaves the bitmap; lastTouchX of 0 marks that no move has been seen since the last lift.
     */
    int offset, maxOffset, lastTouchX;
    RelativeLayout container;
    public HorizontalMirrorRight(Bitmap bitmap, Context context, RelativeLayout layout) {
        super(context);
        sourceBitmap = bitmap;
        this.context = context;
        // container is only read by attachTouchListener, which runs last, so assigning it before
        // initViews is not required.
        this.container = layout;

        initViews(layout);
        this.maxOffset = bitmap.getWidth()/2;

        // start with the middle half of the image
        this.offset = bitmap.getWidth()/4;
        // Example: width 640 gives offset 160, a 320-pixel crop of columns 160 to 479, and
        // maxOffset 320, the last start that still fits.
        croppedBitmap = Bitmap.createBitmap(bitmap, this.offset, 0, bitmap.getWidth()*1/2, bitmap.getHeight(), null, false);
        mirrorView.setImageBitmap(croppedBitmap);

        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the crop horizontally; createBitmap shifts the result back into
        // positive coordinates.
        matrix.preScale(-1, 1);
        Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
        originalView.setImageBitmap(mirroredBitmap);
        originalView.invalidate();
        mirrorView.invalidate();
        attachTouchListener();
    }

    /**
     * Two weight-1 ImageViews in a horizontal LinearLayout of weight sum 2 split the width evenly;
     * originalView goes in first, so it is the left pane.
     */
    private void initViews(RelativeLayout layout) {
        LinearLayout horizontalContainer = new LinearLayout(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalContainer.setWeightSum(2.0f);
        horizontalContainer.setLayoutParams(params);

        mirrorView = new ImageView(context);
        originalView = new ImageView(context);

        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        mirrorView.setScaleType(ImageView.ScaleType.FIT_XY);
        originalView.setScaleType(ImageView.ScaleType.FIT_XY);
        mirrorView.setLayoutParams(imageViewParams);
        originalView.setLayoutParams(imageViewParams);

        horizontalContainer.addView(originalView);
        horizontalContainer.addView(mirrorView);
        layout.addView(horizontalContainer);
    }

    // dragging horizontally moves the cropped half across the source image
    public void attachTouchListener() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Down only lets the gesture start; the first move after it records x without
                    // shifting, since lastTouchX was reset to 0 on the last up.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (lastTouchX != 0) {
                            // A finger moving from x 200 to x 170 adds 30 to offset, sliding the
                            // crop 30 pixels right in the source before the clamps apply.
                            offset += (int) (lastTouchX - event.getX());
                            if (offset < 0) {
                                offset = 0;
                            }
                            if (offset > maxOffset) {
                                offset = maxOffset;
                            }
                        }
                        lastTouchX = (int) event.getX();

                        try {
                            // Both images are rebuilt from the source on every move; if creation
                            // throws, the exception is ignored and the panes keep their last
                            // images.
                            croppedBitmap = Bitmap.createBitmap(sourceBitmap, offset, 0, sourceBitmap.getWidth()*1/2, sourceBitmap.getHeight(), null, false);
                            mirrorView.setImageBitmap(croppedBitmap);

                            Matrix matrix = new Matrix();
                            matrix.preScale(-1, 1);
                            Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
                            originalView.setImageBitmap(mirroredBitmap);
                            originalView.invalidate();
                            mirrorView.invalidate();
                            System.gc();
                        } catch (Exception ignore) {

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchX = 0;
                        break;
                }
                // Consuming every action, including down, is what keeps the move and up events of
                // the gesture coming to this listener.
                return true;
            }
        });
    }
}
