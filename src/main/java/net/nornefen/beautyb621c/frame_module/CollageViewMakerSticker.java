/*
 * A transparent view that draws a stack of bitmap stickers, each placed by a centre, a scale and a
 * rotation, and lets a TouchTracker move whichever sticker is touched. The tracker calls
 * findItemAt to pick the topmost sticker under the finger, readTransform to read that sticker's
 * current centre, scale and rotation, and applyTransform to push new values. Sticker.updateBounds
 * turns those values into an axis-aligned box and refuses any change that would push the box
 * almost fully outside a fixed 800x1280 area. Stickers are drawn in list order, so the last one
 * added is on top, and findItemAt searches in the reverse order to match. transformFlags is shared
 * by readTransform and Sticker.applyTransform and decides whether rotation is allowed and whether
 * the two axes scale together or apart.
 */
package net.nornefen.beautyb621c.frame_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import net.nornefen.beautyb621c.magicEffectsNew.tools.TouchTracker;

import java.util.ArrayList;

/**
 * Hosts a stack of bitmap stickers and lets the TouchTracker move, scale and rotate whichever
 * one is under the finger.
 */
public class CollageViewMakerSticker extends View implements TouchTracker.TransformTarget<CollageViewMakerSticker.Sticker> {

    public static float defaultWidth = 100f;
    public static float  defaultHeight = 100f;

    public CollageViewMakerSticker(Context context) {
        this(context, null);
    }

    public CollageViewMakerSticker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so setup runs exactly once for each instance
     * however the view is created.
     */
    public CollageViewMakerSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * List order is drawing order: index 0 is painted first and lies under every later sticker.
     */
    public ArrayList<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * The tracker gets this view as its target, so touch gestures come back as calls to
     * findItemAt, readTransform and applyTransform.
     */
    private TouchTracker<Sticker> gestureHandler = new TouchTracker<Sticker>(this);
    /**
     * Holds a copy of the most recent touch point, refreshed by onDragStart and by every
     * applyTransform call.
     */
    private TouchTracker.TouchPoint guideDrawer = new TouchTracker.TouchPoint();

    private boolean showGuides = true;
    // bit 1: rotation, bit 2: separate x/y scaling
    private int transformFlags = 1;

    /**
     * A transparent background lets whatever lies behind this view show through between the
     * stickers.
     */
    private void setup(Context context) {
        setBackgroundColor(Color.TRANSPARENT);

    }

    private void drawGuides(Canvas canvas) {
        guideDrawer.isActive();
    }


    /**
     * Appends a Sticker for the bitmap, loads its drawable (which also sets its starting box),
     * asks for a redraw and returns the new count, for example 3 after the third call.
     */
    public int addSticker(Context context, Bitmap bitmap) {

        stickers.add(new Sticker(bitmap));
        int size = stickers.size();
        Log.e("LoAD SIZE", "" + size);

        // Each pass works on index size-1, the sticker just appended; loadBitmap has to run before
        // that sticker is drawn, because draw uses the drawable and box it sets.
        for (int i = 0; i < size ;i ++) {

            stickers.get(size-1).loadBitmap(bitmap);
        }


        invalidate();
        return size;
    }

    /**
     * Searches from the end of the list so that, where stickers overlap, the one drawn last (on
     * top) wins; returns null when no box holds the point, including when the list is empty.
     */
    @Override
    public Sticker findItemAt(TouchTracker.TouchPoint touchLocation) {
        float x = touchLocation.getX();
        float y = touchLocation.getY();
        for (int i = stickers.size() - 1; i >= 0; --i) {
            Sticker sticker = stickers.get(i);
            if (sticker.containsPoint(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public void onDragStart(Sticker selectedSticker, TouchTracker.TouchPoint touchLocation) {
        guideDrawer.copyFrom(touchLocation);
        invalidate();
    }

    /**
     * When bit 2 is clear, the single scale handed over is the mean of the two axis scales, so
     * scaleX 1.2 and scaleY 0.8 give 1.0; the value passed next to each quantity says, from
     * transformFlags, whether it may change.
     */
    @Override
    public void readTransform(Sticker sticker, TouchTracker.TransformInfo transform) {
        transform.set(sticker.getCenterX(), sticker.getCenterY(),(transformFlags & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())/2,(transformFlags & 2) != 0, sticker.getScaleX(), sticker.getScaleY(), (transformFlags & 1) != 0, sticker.getRotation());
    }

    /**
     * The tracker learns from the return value whether the sticker took the change; the view is
     * redrawn only when it did.
     */
    @Override
    public boolean applyTransform(Sticker sticker, TouchTracker.TransformInfo deltaTransform, TouchTracker.TouchPoint touchLocation) {
        guideDrawer.copyFrom(touchLocation);
        boolean applied = sticker.applyTransform(deltaTransform);
        if (applied) {
            invalidate();
        }
        return applied;
    }

    public int getSize() {
        return stickers.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = stickers.size();

        Log.e("SIZE", ""+size);

        for (int i = 0; i < size ;i ++) {

            stickers.get(i).draw(canvas);
        }

        if (showGuides) {
            drawGuides(canvas);
        }

    }

    /**
     * Every touch event goes to the tracker, and its result decides whether this view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureHandler.handleTouch(event);
    }



    /**
     * Inner, non-static class: it relies on the outer view's getResources() and transformFlags,
     * and its limits are the fixed canvasWidth and canvasHeight rather than the view's measured
     * size.
     */
    class Sticker {
        private int width;
        private int height;
        private int canvasWidth = 800;
        private int canvasHeight = 1280;
        private Drawable drawable;


        private float centerX;
        private float centerY;
        private float scaleX;
        private float scaleY;
        private float rotation;

        /**
         * Picks which branch loadBitmap takes; it is true when the sticker is constructed.
         */
        private boolean isNew = true;

        private Bitmap bitmap;

        public Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private float left;
        private float top;
        private float right;
        private float bottom;


        /**
         * Builds the box around the centre from the intrinsic size times the scales; if the box is
         * rejected, no field changes, so the sticker stays where it last was. For example, a
         * 200x100 drawable at scale 1.5 with centre (400, 320) gives the box 250..550 by 245..395,
         * which is accepted.
         */
        private boolean updateBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
            // Integer division truncates an odd size before scaling: a width of 101 gives a
            // half-width of 50, not 50.5.
            float halfWidth = (width/2) * scaleX;
            float halfHeight = (height/2) * scaleY;
            float left = centerX - halfWidth;
            float top = centerY - halfHeight;
            float right = centerX + halfWidth;
            float bottom = centerY + halfHeight;

            // Only a 10-pixel strip has to stay inside the area; for example, a centre that leaves
            // right at -50 fails the right < 10 test and is refused.
            if ((left > canvasWidth-10) || (right < 10) || (top > canvasHeight-10) || (bottom < 10)) {
                return false;
            }


            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return true;
        }

        /**
         * Creates the drawable from the bitmap stored at construction and takes its intrinsic size
         * as the sticker size; whatever the branch, the method ends by placing the sticker with
         * updateBounds.
         */
        public void loadBitmap(Bitmap bitmap2) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            float newCenterX;
            float newCenterY;
            float scaleX;
            float scaleY;

            if (isNew) {
                scaleX = ((float) Math.max(canvasWidth, canvasHeight))/Math.max(width, height) * (float) Math.random();
                scaleY = scaleX;

                newCenterX = canvasWidth/2;
                newCenterY = canvasHeight/4;
            }
            else {
                scaleX = scaleY = 1;
                float rightMargin = canvasWidth - right;
                float bottomMargin = canvasHeight - bottom;

                if (right < 10) {
                    rightMargin = 10;
                } else if (left > canvasWidth-10) {
                    rightMargin = canvasWidth-10;
                }

                if (bottom > 10) {
                    bottomMargin = 10;
                } else if (top > canvasHeight -10) {
                    bottomMargin = canvasHeight -10;
                }

                newCenterX = canvasWidth - rightMargin;
                newCenterY = canvasHeight - bottomMargin;
            }

            // The centre (400, 320) always lies inside the margins and half-sizes are never
            // negative, so this call is always accepted; a 200x100 drawable gets the box 300..500
            // by 270..370, unscaled and unrotated.
            updateBounds(canvasWidth/2, canvasHeight /4, 1, 1, 0);
        }

        /**
         * Stretches the drawable to the box, then rotates the canvas about the box centre;
         * rotation is kept in radians and turned into degrees here, so π/2 draws at 90°. save and
         * restore stop the rotation from carrying over to the next sticker.
         */
        public void draw(Canvas canvas) {
            canvas.save();

            float centerX = (this.right + this.left )/2;
            float centerY = (this.bottom + this.top )/2;

            this.drawable.setBounds((int) left, (int) top, (int) right, (int)bottom);

            canvas.translate(centerX, centerY);
            canvas.rotate(rotation * 180f/(float) Math.PI);
            canvas.translate(-centerX, -centerY);
            this.drawable.draw(canvas);
            canvas.restore();
        }



        public float getRotation() {
            return rotation;
        }

        /**
         * Hit-testing uses the unrotated box with edges included, so a rotated sticker reacts to
         * its axis-aligned extent.
         */
        public boolean containsPoint(float x, float y) {
            return x >= left && x <= right && y >= top && y <= bottom;
        }

        /**
         * The tracker's values are passed on as the new absolute centre, scale and rotation; while
         * bit 2 is clear, both axes get getScale(), which keeps the sticker's proportions.
         */
        public boolean applyTransform(TouchTracker.TransformInfo deltaTransform) {
            return updateBounds(deltaTransform.getX(), deltaTransform.getY(),(transformFlags & 2) != 0 ? deltaTransform.getScaleX() : deltaTransform.getScale(), (transformFlags & 2) != 0 ? deltaTransform.getScaleY() : deltaTransform.getScale(), deltaTransform.getRotation());
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

    }
}
