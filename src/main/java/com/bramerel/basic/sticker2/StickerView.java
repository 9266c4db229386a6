/*
 * Builds a movable sticker: a content view from getMainView, a border view, and four 30dp corner
 * icons for scale/rotate, delete, flip and bring-to-front. One touch listener serves both the
 * container and the scale icon, and the view tag picks the branch. On the container it drags the
 * sticker by raw screen deltas; on the scale icon it scales and rotates the sticker about its
 * on-screen center, keeping the gesture state in shared fields between down, move and up.
 * Selection, deletion and creation are reported to the activity's editor through three protected
 * hooks, and setControlItemsHidden shows or hides the border and icons together.
 */
package com.bramerel.basic.sticker2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.Drawables;

public class StickerView extends FrameLayout {
    /**
     * Bounds for the scale-icon gesture; they are static and public, so changing them affects
     * every sticker.
     */
    public static float maxScale = 10.5f, minScale = 0.4f;
    Activity activity;
    private ImageView deleteIcon;
    /**
     * Raw screen position of the previous drag event; each move adds only the difference since
     * this point.
     */
    private float lastRawX = -1f, lastRawY = -1f;
    private ImageView scaleIcon;
    private BorderView borderView;
    Paint borderPaint;
    int borderPadding;
    /**
     * Only compared with "TRANSPARENT" in BorderView.onDraw; any other value makes the border
     * stroke visible.
     */
    String borderColor = "TRANSPARENT";
    /**
     * Reused by BorderView on each draw to hold the content view's frame.
     */
    Rect bounds;
    public View.OnTouchListener touchListener;
    private ImageView flipIcon;

    /**
     * Sticker center in screen coordinates for the current scale gesture; while it is null, moves
     * on the scale icon do nothing.
     */
    Point centerPoint;
    /**
     * These start values are captured on scale-icon down, and each move computes scale and
     * rotation from them rather than from the previous move, so rounding does not build up.
     */
    float startDistance;
    float startScaleX;
    float startScaleY;
    float startAngle;
    float startRotation;
    FrameLayout.LayoutParams contentLayoutParams;
    int rightSum;
    int bottomSum;
    private ImageView frontIcon;
    /**
     * Scale applied to the container when it is built.
     */
    float initialScale = 1f;

    public StickerView(Context context, int widthScreen, int heightScreen, Activity activity) {
        super(context);
        // The tags set in initViews must match the strings compared here, or touches fall through
        // to the final return without effect.
        this.touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getTag().equals("DraggableViewGroup")) {
                    switch (event.getAction()) {
                        default:
                            return true;
                        // Tells the activity's editor which sticker is selected before dragging.
                        case MotionEvent.ACTION_DOWN:
                            StickerView.this.lastRawX = event.getRawX();
                            StickerView.this.lastRawY = event.getRawY();
                            StickerView.this.onStickerSelected();
                            return true;
                        case MotionEvent.ACTION_UP:
                            StickerView.this.setControlItemsHidden(false);
                            return true;
                        // Controls are hidden while dragging and shown again on up. Positions move
                        // by raw screen deltas, so a parent offset does not shift the result.
                        case MotionEvent.ACTION_MOVE:
                            StickerView.this.setControlItemsHidden(true);
                            float distanceX = event.getRawX() - StickerView.this.lastRawX;
                            float distanceY = event.getRawY() - StickerView.this.lastRawY;
                            // Example: last raw point (100, 200) and event (130, 190) move the
                            // sticker 30 right and 10 up, and the event point then becomes the new
                            // reference.
                            StickerView.this.setX(StickerView.this.getX() + distanceX);
                            StickerView.this.setY(StickerView.this.getY() + distanceY);
                            StickerView.this.lastRawX = event.getRawX();
                            StickerView.this.lastRawY = event.getRawY();
                            return true;
                    }
                } else if (view.getTag().equals("iv_scale")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setPressed(true);
                            Rect viewBounds = new Rect();
                            StickerView.this.getGlobalVisibleRect(viewBounds);
                            if (StickerView.this.centerPoint == null) {
                                StickerView.this.centerPoint = new Point();
                            }
                            // Midpoint of the sticker's visible rectangle on screen, in the same
                            // raw coordinates that the touch events use.
                            StickerView.this.centerPoint.set((viewBounds.right + viewBounds.left) / 2, (viewBounds.top + viewBounds.bottom) / 2);
                            float[] location = new float[]{event.getRawX(), event.getRawY()};
                            StickerView.this.startDistance = (float) Math.sqrt(Math.pow(StickerView.this.centerPoint.x - location[0], 2.0d) + Math.pow(StickerView.this.centerPoint.y - location[1], 2.0d));
                            StickerView.this.startScaleX = StickerView.this.getScaleX();
                            StickerView.this.startScaleY = StickerView.this.getScaleY();
                            StickerView.this.startAngle = (float) StickerView.this.angleBetween(location[0], location[1], StickerView.this.centerPoint.x, StickerView.this.centerPoint.y);
                            StickerView.this.startRotation = StickerView.this.getRotation();
                            break;
                        // Clearing centerPoint stops later moves from rescaling until the next
                        // down.
                        case MotionEvent.ACTION_UP:
                            if (StickerView.this.centerPoint != null) {
                                StickerView.this.centerPoint = null;
                            }
                            StickerView.this.startDistance = 0.0f;
                            StickerView.this.startScaleX = 0.0f;
                            StickerView.this.startScaleY = 0.0f;
                            StickerView.this.startAngle = 0.0f;
                            StickerView.this.startRotation = 0.0f;
                            view.setPressed(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (StickerView.this.centerPoint != null) {
                                float[] location2 = new float[]{event.getRawX(), event.getRawY()};
                                float newDist = (float) Math.sqrt(Math.pow(StickerView.this.centerPoint.x - location2[0], 2.0d) + Math.pow(StickerView.this.centerPoint.y - location2[1], 2.0d));
                                // Example: center (500, 500) and down at (600, 500) give a start
                                // distance of 100 and an angle of 0; moving to (500, 650) gives a
                                // distance of 150, so a start scale of 1 becomes 1.5.
                                float newScaleX = (newDist / StickerView.this.startDistance) * StickerView.this.startScaleX;
                                float newScaleY = (newDist / StickerView.this.startDistance) * StickerView.this.startScaleY;
                                // For the same move the angle becomes 90, so the rotation grows by
                                // 90 degrees; screen y points down, so positive angles turn
                                // clockwise.
                                float angDiff = ((float) StickerView.this.angleBetween(location2[0], location2[1], StickerView.this.centerPoint.x, StickerView.this.centerPoint.y)) - StickerView.this.startAngle;
                                // Clamp to [minScale, maxScale]; the scale is only applied while strictly inside that range
                                if (newScaleX >= StickerView.maxScale) {
                                    newScaleX = StickerView.maxScale;
                                }
                                if (newScaleY >= StickerView.maxScale) {
                                    newScaleY = StickerView.maxScale;
                                }
                                if (newScaleX <= StickerView.minScale) {
                                    newScaleX = StickerView.minScale;
                                }
                                if (newScaleY <= StickerView.minScale) {
                                    newScaleY = StickerView.minScale;
                                }
                                // When either value reaches a bound, the scale stays as it was
                                // after the previous move, while the rotation below still follows
                                // the finger.
                                if (newScaleX != StickerView.maxScale && newScaleY != StickerView.maxScale && newScaleX != StickerView.minScale && newScaleY != StickerView.minScale) {
                                    StickerView.this.setScaleX(newScaleX);
                                    StickerView.this.setScaleY(newScaleY);
                                }
                                StickerView.this.setRotation(StickerView.this.startRotation + angDiff);
                                break;
                            }
                            break;
                    }
                    return true;
                }
                return true;
            }
        };
        this.activity = activity;
        initViews(context);
    }

    // Angle in degrees of the vector from (cx2, cy2) to (cx1, cy1)
    private double angleBetween(float cx1, float cy1, float cx2, float cy2) {
        // Each sign case is handled separately so the result lies in [0, 360), since atan alone
        // covers only -90 to 90. Examples: (1, 1) gives 45, (-1, 1) gives -45 + 180 = 135, and (1,
        // -1) gives -45 + 360 = 315.
        float dx = cx1 - cx2;
        float dy = cy1 - cy2;
        if (dx > 0.0f && dy == 0.0f) {
            return 0.0d;
        }
        if (dx > 0.0f && dy > 0.0f) {
            return Math.toDegrees(Math.atan(dy / dx));
        }
        if (dx == 0.0f && dy > 0.0f) {
            return 90.0d;
        }
        if (dx < 0.0f && dy > 0.0f) {
            return Math.toDegrees(Math.atan(dy / dx)) + 180.0d;
        }
        if (dx < 0.0f && dy == 0.0f) {
            return 180.0d;
        }
        if (dx < 0.0f && dy < 0.0f) {
            return Math.toDegrees(Math.atan(dy / dx)) + 180.0d;
        }
        if (dx == 0.0f && dy < 0.0f) {
            return 270.0d;
        }
        // Reached for dx > 0 with dy < 0, the fourth quadrant.
        if (!(dx <= 0.0f) && !(dy >= 0.0f)) {
            return Math.toDegrees(Math.atan(dy / dx)) + 360.0d;
        }
        return Math.toDegrees(Math.atan(dy / dx));
    }

    /**
     * Children are added in a fixed order (content, border, then the four icons), so the icons
     * draw above the content and receive touches first.
     */
    private void initViews(Context context) {
        setScaleX(initialScale);
        setScaleY(initialScale);
        this.bounds = new Rect();
        this.borderPaint = new Paint();
        this.borderView = new BorderView(context);
        this.scaleIcon = new ImageView(context);
        this.deleteIcon = new ImageView(context);
        this.flipIcon = new ImageView(context);
        this.frontIcon = new ImageView(context);
        this.scaleIcon.setImageResource(Drawables.basic_icon_scale);
        this.deleteIcon.setImageResource(Drawables.basic_icon_delete);
        this.flipIcon.setImageResource(Drawables.basic_icon_flip);
        this.frontIcon.setImageResource(Drawables.basic_icon_front);
        // The shared touch listener matches on these tags.
        setTag("DraggableViewGroup");
        this.borderView.setTag("iv_border");
        this.scaleIcon.setTag("iv_scale");
        this.deleteIcon.setTag("iv_delete");
        this.flipIcon.setTag("iv_flip");
        this.frontIcon.setTag("iv_front");
        // Half the 30dp icon size; at densityDpi 480, 30dp is 90px and the padding is 45px.
        // Insetting the content by this on every side puts each corner icon's center on a content
        // corner.
        int padding = dpToPx(30.0f, getContext()) / 2;
        LayoutParams lpView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpView.setMargins(padding, padding, padding, padding);
        LayoutParams lpBorder = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams lpScale = new LayoutParams(dpToPx(30.0f, getContext()), dpToPx(30.0f, getContext()));
        lpScale.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        LayoutParams lpDelete = new LayoutParams(dpToPx(30.0f, getContext()), dpToPx(30.0f, getContext()));
        lpDelete.gravity = Gravity.TOP | Gravity.LEFT;
        LayoutParams lpFlip = new LayoutParams(dpToPx(30.0f, getContext()), dpToPx(30.0f, getContext()));
        lpFlip.gravity = Gravity.BOTTOM | Gravity.LEFT;
        LayoutParams lpFront = new LayoutParams(dpToPx(30.0f, getContext()), dpToPx(30.0f, getContext()));
        lpFront.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(getMainView(), lpView);
        addView(this.borderView, lpBorder);
        addView(this.scaleIcon, lpScale);
        addView(this.deleteIcon, lpDelete);
        addView(this.flipIcon, lpFlip);
        addView(this.frontIcon, lpFront);
        // Only the container and the scale icon use the touch listener; the other three icons
        // respond to clicks.
        setOnTouchListener(this.touchListener);
        this.scaleIcon.setOnTouchListener(this.touchListener);

        this.deleteIcon.setOnClickListener(new View.OnClickListener() {

                                               public void onClick(View view) {
                                                   if (StickerView.this.getParent() != null) {
                                                       // The host is told first, while the sticker is still
                                                       // attached, and then the sticker is removed from its
                                                       // parent.
                                                       StickerView.this.onStickerDeleted();
                                                       ((ViewGroup) StickerView.this.getParent()).removeView(StickerView.this);
                                                   }
                                               }
                                           }
        );
        this.flipIcon.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View view) {
                                                 if (StickerView.this.getParent() != null) {
                                                     // Negating scaleX mirrors the content horizontally,
                                                     // and a second tap restores it; the flip icon is
                                                     // mirrored in step.
                                                     StickerView.this.getMainView().setScaleX(StickerView.this.getMainView().getScaleX() * -1.0f);
                                                     StickerView.this.flipIcon.setScaleX(StickerView.this.flipIcon.getScaleX() * -1.0f);
                                                 }
                                             }
                                         }

        );
        this.frontIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StickerView.this.getParent() != null) {
                    // Raises the sticker above its siblings in the same parent.
                    StickerView.this.bringToFront();
                }
            }
        });

        // Starts with the icons hidden and the border view visible but drawn in a transparent
        // color, then registers with the editor.
        setControlItemsHidden(true);
        showBorder();
        onStickerAdded();
    }

    /**
     * The three calls to the host editor's sticker lists; a sticker kept by another host overrides
     * them.
     */
    protected void onStickerSelected() {
        ((BasicActivity) this.activity).stickerView.selectSticker(getMainView());
    }

    protected void onStickerDeleted() {
        ((BasicActivity) this.activity).stickerView.setDeletedView(getMainView());
    }

    protected void onStickerAdded() {
        ((BasicActivity) this.activity).stickerView.stickerViews.add(getMainView());
    }

    private static int dpToPx(float dp, Context context) {
        // Converts dp to px with densityDpi / 160 and truncates; for example, densityDpi 320 turns
        // 30dp into 60px.
        return (int) ((dp) * ((float) context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public void showBorder() {
        // Makes the border view visible but keeps its stroke transparent, so nothing is outlined
        // until setControlItemsHidden(false) sets a color.
        this.borderColor = "TRANSPARENT";
        this.borderView.setVisibility(View.VISIBLE);
    }

    protected View getCustomView() {
        return null;
    }

    protected View getMainView() {
        // Returns null in this class; this protected hook supplies the content view that initViews
        // adds, BorderView measures and the editor hooks report.
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Hiding makes the border and all four icons invisible. Showing also sets a non-transparent
     * borderColor, so the border's next draw strokes a visible outline.
     */
    public void setControlItemsHidden(boolean isHidden) {
        int visibility;
        if (isHidden) {
            this.borderView.setVisibility(View.INVISIBLE);
            visibility = View.INVISIBLE;
        } else {
            this.borderColor = "#ff7b07";
            this.borderView.setVisibility(View.VISIBLE);
            visibility = View.VISIBLE;
        }

        this.scaleIcon.setVisibility(visibility);
        this.deleteIcon.setVisibility(visibility);
        this.flipIcon.setVisibility(visibility);
        this.frontIcon.setVisibility(visibility);
    }


    /**
     * Draws a one-pixel outline around the content view's frame, taken from the content's current
     * position on every draw.
     */
    public class BorderView extends View {
        public BorderView(Context context) {
            super(context);
            // Construction also sets the container's borderPadding, to half of 30dp.
            StickerView.this.borderPadding = StickerView.dpToPx(30.0f, getContext()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            StickerView.this.rightSum = StickerView.this.getMainView().getRight() + StickerView.this.getMainView().getRight();
            StickerView.this.bottomSum = StickerView.this.getMainView().getBottom() + StickerView.this.getMainView().getBottom();
            // On every draw it resizes itself to the content's right and bottom edges plus 30px,
            // so the outline follows the content as its size changes.
            StickerView.this.contentLayoutParams = new LayoutParams(StickerView.this.getMainView().getRight() + 30, StickerView.this.getMainView().getBottom() + 30);
            setLayoutParams(StickerView.this.contentLayoutParams);
            StickerView.this.bounds.left = StickerView.this.getMainView().getLeft();
            StickerView.this.bounds.top = StickerView.this.getMainView().getTop();
            StickerView.this.bounds.right = StickerView.this.getMainView().getRight();
            StickerView.this.bounds.bottom = StickerView.this.getMainView().getBottom();
            StickerView.this.borderPaint.setAntiAlias(true);
            StickerView.this.borderPaint.setDither(true);
            StickerView.this.borderPaint.setStrokeWidth(1.0f);
            // Only the TRANSPARENT check matters: color 0 is fully transparent, and any other
            // borderColor draws the fixed translucent white.
            if (StickerView.this.borderColor.equals("TRANSPARENT")) {
                StickerView.this.borderPaint.setColor(0);
            } else {
                StickerView.this.borderPaint.setColor(Color.parseColor("#ccffffff"));
            }
            StickerView.this.borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(StickerView.this.bounds, StickerView.this.borderPaint);
        }
    }


}
