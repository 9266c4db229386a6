/*
 * Keeps a top/bottom mirror of a bitmap inside a caller's RelativeLayout, with the unflipped crop
 * held by mirrorView, the bottom pane, and its vertical flip by originalView, the top pane. The
 * constructor stacks the panes, draws the half-height crop at the starting offset and installs a
 * drag listener on the container. That listener then owns all later updates, shifting offset by
 * vertical drags and rebuilding both images from sourceBitmap each time.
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
 * Vertical mirror: the unflipped half-height crop goes in the bottom pane and its vertical flip in
 * the top pane. The latest instance owns the touch handling: it sets the container's listener.
 */
public class VerticalMirrorTop extends View {
    Context context;
    Bitmap sourceBitmap, croppedBitmap;
    ImageView mirrorView, originalView;
    /**
     * offset is the crop window's top row, clamped to 0..maxOffset so a half-height window always
     * fits; lastTouchY of 0 means no move has been seen since the last lift.
     */
    int offset, maxOffset, lastTouchY;
    RelativeLayout container;
    public VerticalMirrorTop(Bitmap bitmap, Context context, RelativeLayout layout) {
        super(context);
        sourceBitmap = bitmap;
        this.context = context;
        initViews(layout);
        this.maxOffset = bitmap.getHeight()/2;
        this.container = layout;

        // start with the middle half of the image
        this.offset = bitmap.getHeight()/4;
        // Example: height 600 gives offset 150, a full-width crop of rows 150 to 449, and
        // maxOffset 300, the lowest start that still fits.
        croppedBitmap = Bitmap.createBitmap(bitmap, 0, this.offset, bitmap.getWidth()*1, bitmap.getHeight()/2, null, false);
        mirrorView.setImageBitmap(croppedBitmap);

        Matrix matrix = new Matrix();
        // The x flip followed by a 180-degree rotation cancels out horizontally and leaves only a
        // vertical flip; createBitmap shifts the result back into positive coordinates.
        matrix.preScale(-1, 1);
        matrix.postRotate(180);
        Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
        originalView.setImageBitmap(mirroredBitmap);
        originalView.invalidate();
        mirrorView.invalidate();

        attachTouchListener();
    }

    /**
     * Two weight-1 panes in a vertical LinearLayout of weight sum 2 share the height equally;
     * originalView is added first, so it is the top pane.
     */
    private void initViews(RelativeLayout layout) {
        LinearLayout horizontalContainer = new LinearLayout(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        horizontalContainer.setOrientation(LinearLayout.VERTICAL);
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

    // dragging vertically moves the cropped half across the source image
    public void attachTouchListener() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Down only starts the gesture; the first move afterwards just stores its y,
                    // since lastTouchY was reset to 0 on the previous up.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (lastTouchY != 0) {
                            // Moving from y 300 up to y 260 adds 40 to offset, so the crop slides
                            // 40 rows further down the source before clamping.
                            offset += (int) (lastTouchY - event.getY());
                            if (offset < 0) {
                                offset = 0;
                            }
                            if (offset > maxOffset) {
                                offset = maxOffset;
                            }
                        }
                        lastTouchY = (int) event.getY();

                        try {
                            // Both panes are rebuilt from the source at the new offset; an
                            // exception is ignored, leaving the previous images in place.
                            croppedBitmap = Bitmap.createBitmap(sourceBitmap, 0, offset, sourceBitmap.getWidth()*1, sourceBitmap.getHeight()/2, null, false);
                            mirrorView.setImageBitmap(croppedBitmap);

                            Matrix matrix = new Matrix();
                            matrix.preScale(-1, 1);
                            matrix.postRotate(180);
                            Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
                            originalView.setImageBitmap(mirroredBitmap);
                            originalView.invalidate();
                            mirrorView.invalidate();
                            System.gc();
                        } catch (Exception e) {

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchY = 0;
                        break;
                }
                // Consuming every action, down included, keeps the rest of the gesture's events
                // flowing to this listener.
                return true;
            }
        });
    }
}
