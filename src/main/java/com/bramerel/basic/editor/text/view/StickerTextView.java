package com.bramerel.basic.editor.text.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.sticker2.StickerView;

/**
 * Text sticker: a TextView in the draggable sticker frame. The text setters go to the inner
 * TextView; a tap (a touch that does not move) opens the text for editing in the activity's text
 * editor.
 */
public class StickerTextView extends StickerView {
    /**
     * Created by getMainView, which the super constructor already calls; so no initializer here,
     * it would overwrite the view the frame holds.
     */
    public TextView textView;
    private Activity hostActivity;
    /**
     * Raw screen coordinates are used because the sticker moves under the finger while dragged,
     * and view-local points would shift with it.
     */
    private float downRawX, downRawY;

    @SuppressLint("ClickableViewAccessibility")
    public StickerTextView(Context context, int width, int height, Activity activity) {
        super(context, width, height, activity);
        this.hostActivity = activity;
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The frame's own touchListener runs first and its result is returned unchanged, so
        // dragging keeps working. This listener replaces the frame's.
        setOnTouchListener((view, event) -> {
            boolean handled = touchListener.onTouch(view, event);
            // A tap is an up within touch slop of the down on both axes. With a slop of 24 px, a
            // 10 px jitter still counts. On a tap, hostActivity must be a BasicActivity with the
            // text tool open.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(event.getRawX() - downRawX) <= touchSlop
                    && Math.abs(event.getRawY() - downRawY) <= touchSlop) {
                ((BasicActivity) hostActivity).stickerView.editSticker(getMainView());
            }
            return handled;
        });
    }

    @Override
    public View getMainView() {
        // The super constructor calls this before this class's fields are set. Returning the
        // existing view keeps a single TextView.
        if (textView != null) {
            return textView;
        }
        textView = new TextView(getContext());
        textView.setHint("Enter text here");
        textView.setPadding(10, 8, 10, 8);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        // The hint takes the same colour, so an empty sticker's placeholder matches the chosen
        // colour.
        textView.setHintTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setMaxLines(int maxLines) {
        textView.setMaxLines(maxLines);
    }

    @Override
    public void setControlItemsHidden(boolean isHidden) {
        super.setControlItemsHidden(isHidden);
    }
}
