package net.nornefen.beautyb621c.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;

/**
 * A movable layer of an editor surface: a FrameLayout holding the view that getMainView()
 * supplies, with a delete button in the top-left corner and a resize/rotate handle in the
 * bottom-right corner. Dragging the layer's body moves it, and a tap makes it the selected layer.
 * The item sits at (x, y) of its parent RelativeLayout with the given size. Inside a
 * Collage_MainActivity it reports selection and deletion through setSelectedView/setDeletedView.
 */
public abstract class EditorItem extends FrameLayout {

    /**
     * HANDLE_SIZE_DP is scaled by the display density; MIN_SIZE_PX is raw pixels and bounds both
     * sides while resizing.
     */
    private static final int HANDLE_SIZE_DP = 28;
    private static final int MIN_SIZE_PX = 40;

    protected final Activity editorActivity;
    private final View mainView;
    private final ImageView deleteButton;
    private final ImageView resizeButton;
    private final GradientDrawable outline;
    private boolean controlItemsHidden = false;
    private boolean saveMode = false;
    private int margin = 0;

    private float lastRawX, lastRawY;
    private boolean moved;
    private float startDistance, startRotation, startAngle;
    private int startWidth, startHeight;

    public EditorItem(Context context, int width, int height, Activity editorActivity, int x, int y) {
        super(context);
        this.editorActivity = editorActivity;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
        setClipChildren(false);

        mainView = getMainView();
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mainView, mainParams);

        // The outline is its own child with no margin, so setMargin insets the content but never
        // the outline.
        outline = new GradientDrawable();
        outline.setColor(Color.TRANSPARENT);
        outline.setStroke(2, Color.WHITE);
        View outlineView = new View(context);
        outlineView.setBackgroundDrawable(outline);
        addView(outlineView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // For example, 28 dp becomes 84 pixels at density 3.
        int handle = (int) (HANDLE_SIZE_DP * getResources().getDisplayMetrics().density);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.cross_new);
        // The buttons are added after the content and the outline, so they draw on top and receive
        // touches first.
        addView(deleteButton, new FrameLayout.LayoutParams(handle, handle, Gravity.TOP | Gravity.LEFT));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        resizeButton = new ImageView(context);
        resizeButton.setImageResource(R.drawable.resize_new);
        addView(resizeButton, new FrameLayout.LayoutParams(handle, handle, Gravity.BOTTOM | Gravity.RIGHT));
        resizeButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(event);
            }
        });
        // Shows the controls at first; saveMode is still false here.
        refresh(controlItemsHidden);
    }

    /**
     * The content of this layer. It is called once, while the layer is constructed, so a
     * subclass must not rely on its own field initialisers there.
     */
    public abstract View getMainView();

    public boolean isControlItemsHidden() {
        return controlItemsHidden;
    }

    /** Shows or hides the outline, the delete button and the resize handle. */
    public void setControlItemsHidden(boolean isControlHidden) {
        controlItemsHidden = isControlHidden;
        // Save mode hides the controls whatever controlItemsHidden says, and the flag is kept so
        // leaving save mode restores the earlier state.
        int visibility = isControlHidden || saveMode ? View.INVISIBLE : View.VISIBLE;
        deleteButton.setVisibility(visibility);
        resizeButton.setVisibility(visibility);
        // The outline view stays in place; only its drawable's alpha hides it.
        outline.setAlpha(visibility == View.VISIBLE ? 255 : 0);
        invalidate();
    }

    /** Re-applies the control state and redraws the content after its settings changed. */
    public void refresh(boolean isControlHidden) {
        setControlItemsHidden(isControlHidden);
        if (mainView != null) {
            mainView.invalidate();
        }
        requestLayout();
    }

    /** Insets the content by margin pixels on every side, so the layer's background shows as a border. */
    public void setMargin(int margin) {
        this.margin = margin;
        // Relies on mainView keeping the FrameLayout.LayoutParams given to it in the constructor.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        mainView.setLayoutParams(params);
    }

    public int getMargin() {
        return margin;
    }

    /**
     * Enters or leaves save mode, in which no control is drawn. Returns true when the mode
     * changed.
     */
    public boolean updateSaveMode(boolean isSaveMode) {
        // An unchanged mode returns at once, so onSaveModeChanged runs only on a real change.
        if (saveMode == isSaveMode) {
            return false;
        }
        saveMode = isSaveMode;
        onSaveModeChanged(isSaveMode);
        return true;
    }

    /**
     * The default re-applies the control visibility under the new save mode.
     */
    protected void onSaveModeChanged(boolean isSaveMode) {
        setControlItemsHidden(controlItemsHidden);
    }

    /** Removes this layer from its parent and reports it as deleted. */
    public void delete() {
        // A layer without a parent is only reported as deleted.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (editorActivity instanceof Collage_MainActivity) {
            Collage_MainActivity.setDeletedView(this);
        }
    }

    /** Makes this the selected layer: its controls show and, in a collage, it moves on top. */
    public void select() {
        setControlItemsHidden(false);
        // In a collage the stacking is left to setSelectedView; elsewhere the layer is brought
        // forward here.
        if (editorActivity instanceof Collage_MainActivity) {
            Collage_MainActivity.setSelectedView(this);
        } else {
            bringToFront();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because moving the layer shifts its own
                // coordinate space during the drag.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                moved = false;
                // Controls show on touch-down, before the posted select runs.
                setControlItemsHidden(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    moved = true;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // Only whole pixels are applied, and the reference point advances by the same
                    // amount, so the remainder carries into the next move: dx 2.6 moves 2 and
                    // keeps 0.6.
                    params.leftMargin += (int) dx;
                    params.topMargin += (int) dy;
                    setLayoutParams(params);
                    lastRawX += (int) dx;
                    lastRawY += (int) dy;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Posted, because selecting may re-add every layer to the parent.
                post(new Runnable() {
                    @Override
                    public void run() {
                        select();
                    }
                });
                return true;
            // A cancelled gesture is consumed without selecting the layer.
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Dragging the handle scales the layer about its centre and turns it with the finger. */
    private boolean onHandleTouch(MotionEvent event) {
        // Centre and finger are both in parent coordinates: getX/getY include translation, and the
        // raw point is offset by the parent's screen position.
        float centerX = getX() + getWidth() / 2f;
        float centerY = getY() + getHeight() / 2f;
        View parent = (View) getParent();
        // A layer not attached to a parent cannot be resized.
        if (parent == null) {
            return false;
        }
        int[] parentOnScreen = new int[2];
        parent.getLocationOnScreen(parentOnScreen);
        float px = event.getRawX() - parentOnScreen[0];
        float py = event.getRawY() - parentOnScreen[1];
        float distance = (float) Math.hypot(px - centerX, py - centerY);
        float angle = (float) Math.toDegrees(Math.atan2(py - centerY, px - centerX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clamped to 1 so a touch at the very centre cannot make the later division blow
                // up.
                startDistance = Math.max(distance, 1f);
                startAngle = angle;
                startRotation = getRotation();
                startWidth = getWidth();
                startHeight = getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scale is relative to touch-down: a finger going from 100 to 150 pixels from the
                // centre makes a 200-pixel-wide layer 300 wide.
                float scale = distance / startDistance;
                int newWidth = Math.max(MIN_SIZE_PX, (int) (startWidth * scale));
                int newHeight = Math.max(MIN_SIZE_PX, (int) (startHeight * scale));
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Shifting the margins by half the size change keeps the centre fixed: growing
                // from 200 to 300 wide moves leftMargin by -50.
                params.leftMargin += (getWidth() - newWidth) / 2;
                params.topMargin += (getHeight() - newHeight) / 2;
                params.width = newWidth;
                params.height = newHeight;
                setLayoutParams(params);
                // Adds the finger's turn since touch-down to the rotation the layer had then.
                setRotation(startRotation + angle - startAngle);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }
}
