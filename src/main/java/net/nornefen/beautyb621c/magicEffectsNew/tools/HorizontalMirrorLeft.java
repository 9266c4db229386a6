/*
 * Keeps a left/right mirror of a bitmap inside a caller's RelativeLayout. The constructor adds the
 * two panes, fills them from a half-width window starting at offset, and installs a touch listener
 * on the container. From then on that listener is the only user of this object, updating offset
 * and lastTouchX and redrawing both panes from sourceBitmap. The object itself is not added to any
 * layout here.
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
 * Builds a two-pane mirror: the left pane shows a half-width crop of the source and the right pane
 * shows that crop flipped left to right. Only the most recently constructed instance drives the
 * touch handler: it sets the container's listener.
 */
public class HorizontalMirrorLeft extends View {
    Context context;
    Bitmap sourceBitmap, croppedBitmap;
    ImageView mirrorView, originalView;
    /**
     * offset is the crop window's left edge in source pixels, kept between 0 and maxOffset (half
     * the width) so the half-width window stays inside the bitmap; lastTouchX is the previous move
     * position, with 0 meaning none yet.
     */
    int offset, maxOffset, lastTouchX;
    RelativeLayout container;
    public HorizontalMirrorLeft(Bitmap bitmap, Context context, RelativeLayout layout) {
        super(context);
        sourceBitmap = bitmap;
        this.context = context;
        // The panes are created before any bitmap work so they exist to receive the first images.
        initViews(layout);
        this.maxOffset = bitmap.getWidth()/2;
        this.container = layout;

        // start with the middle half of the image
        this.offset = bitmap.getWidth()/4;
        // Example: a 1000-pixel-wide source gives offset 250 and a crop of columns 250 to 749;
        // maxOffset 500 lets the window slide as far as columns 500 to 999.
        croppedBitmap = Bitmap.createBitmap(bitmap, this.offset, 0, bitmap.getWidth()*1/2, bitmap.getHeight(), null, false);
        originalView.setImageBitmap(croppedBitmap);

        Matrix matrix = new Matrix();
        // A scale of -1 on x flips the crop left to right; createBitmap moves the transformed
        // result back to start at 0,0.
        matrix.preScale(-1, 1);
        Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
        mirrorView.setImageBitmap(mirroredBitmap);
        originalView.invalidate();
        mirrorView.invalidate();
        attachTouchListener();
    }

    /**
     * Both panes get weight 1 in a horizontal LinearLayout with weight sum 2, so each takes half
     * the width and FIT_XY stretches the crop to fill it; originalView is added first and is the
     * left pane.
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
                    // Down does nothing: the first move of a gesture only records its x, because
                    // the previous up reset lastTouchX to 0.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (lastTouchX != 0) {
                            // Dragging right lowers offset: going from lastTouchX 300 to x 320
                            // moves the window 20 pixels left in the source, then the clamps keep
                            // it within 0 to maxOffset.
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
                            // Each move builds a new crop and flip from the source at the current
                            // offset; an exception here is ignored, leaving the panes on their
                            // previous images.
                            croppedBitmap = Bitmap.createBitmap(sourceBitmap, offset, 0, sourceBitmap.getWidth()*1/2, sourceBitmap.getHeight(), null, false);
                            originalView.setImageBitmap(croppedBitmap);

                            Matrix matrix = new Matrix();
                            matrix.preScale(-1, 1);
                            Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
                            mirrorView.setImageBitmap(mirroredBitmap);
                            originalView.invalidate();
                            mirrorView.invalidate();
                            System.gc();
                        } catch (Exception e) {

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTouchX = 0;
                        break;
                }
                // Returning true for every action, down included, keeps the container receiving
                // the move and up events of each gesture.
                return true;
            }
        });
    }
}
