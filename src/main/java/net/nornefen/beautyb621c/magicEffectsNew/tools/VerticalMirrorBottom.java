/*
 * Keeps a top/bottom mirror of a bitmap inside a caller's RelativeLayout. The constructor stacks
 * two panes vertically, fills them from a half-height window starting at offset, and installs a
 * vertical-drag listener on the container. That listener is afterwards the only user of this
 * object, changing offset and lastTouchY and rebuilding both images from sourceBitmap; the object
 * itself is not added to a layout here.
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
 * Vertical mirror: the unflipped half-height crop goes in the top pane and its vertical flip in
 * the bottom pane. The newest instance drives touch handling: it sets the container's listener.
 */
public class VerticalMirrorBottom extends View {
    Context context;
    Bitmap sourceBitmap, croppedBitmap;
    ImageView mirrorView, originalView;
    /**
     * offset is the top row of the half-height crop, clamped to 0..maxOffset (half the height) so
     * the window fits; lastTouchY holds the previous move's y, with 0 meaning none recorded since
     * the last lift.
     */
    int offset, maxOffset, lastTouchY;
    RelativeLayout container;
    public VerticalMirrorBottom(Bitmap bitmap, Context context, RelativeLayout layout) {
        super(context);
        sourceBitmap = bitmap;
        this.context = context;
        initViews(layout);

        this.maxOffset = bitmap.getHeight()/2;
        this.container = layout;

        // start with the middle half of the image
        this.offset = bitmap.getHeight()/4;
        // Example: a source 800 pixels tall gives offset 200 and a crop of rows 200 to 599 at full
        // width; maxOffset 400 allows rows 400 to 799 at the far end.
        croppedBitmap = Bitmap.createBitmap(bitmap, 0, this.offset, bitmap.getWidth()*1, bitmap.getHeight()/2, null, false);
        originalView.setImageBitmap(croppedBitmap);

        Matrix matrix = new Matrix();
        // Flipping x and then rotating 180 degrees negates both axes twice for x and once for y,
        // so the net result is a top-to-bottom flip; createBitmap moves it back to 0,0.
        matrix.preScale(-1, 1);
        matrix.postRotate(180);
        Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
        mirrorView.setImageBitmap(mirroredBitmap);
        originalView.invalidate();
        mirrorView.invalidate();

        attachTouchListener();
    }

    /**
     * horizontalContainer is given vertical orientation, so the two weight-1 panes split the
     * height evenly; originalView is added first and is the top pane.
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
                    // Down does nothing; the first move of a gesture records its y only, because
                    // up reset lastTouchY to 0.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (lastTouchY != 0) {
                            // Dragging down lowers offset: from lastTouchY 500 to y 540 the window
                            // rises 40 rows in the source, then the clamps hold it within 0 to
                            // maxOffset.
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
                            // Each move rebuilds the crop and its vertical flip from the source at
                            // the current offset; an exception is ignored and the panes keep their
                            // previous images.
                            croppedBitmap = Bitmap.createBitmap(sourceBitmap, 0, offset, sourceBitmap.getWidth()*1, sourceBitmap.getHeight()/2, null, false);
                            originalView.setImageBitmap(croppedBitmap);

                            Matrix matrix = new Matrix();
                            matrix.preScale(-1, 1);
                            matrix.postRotate(180);
                            Bitmap mirroredBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, false);
                            mirrorView.setImageBitmap(mirroredBitmap);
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
                // Returning true for every action, down included, keeps the move and up events of
                // the gesture coming to this container.
                return true;
            }
        });
    }
}
