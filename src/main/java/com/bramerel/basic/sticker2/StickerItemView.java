/*
 * Supplies the content shown for a sticker: getMainView lazily creates a transparent, wrap-content
 * ImageView with a little padding, and the constructor arguments, sizing and control handling go
 * to BaseStickerView.
 */
package com.bramerel.basic.sticker2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StickerItemView extends BaseStickerView {
    public ImageView imageView;

    public StickerItemView(Context context, int picWidth, int picHeight, Activity activity) {
        super(context, picWidth, picHeight, activity);
    }

    /**
     * Creates the ImageView on the first call and returns that same instance afterwards, so
     * repeated calls never replace it.
     */
    @Override
    public View getMainView() {
        if (this.imageView != null) {
            return this.imageView;
        }
        this.imageView = new ImageView(getContext());
        // Color 0 is fully transparent, so only the bitmap and its padding area show.
        this.imageView.setBackgroundColor(0);
        this.imageView.setPadding(10, 8, 10, 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.imageView.setLayoutParams(params);
        return this.imageView;
    }

    /**
     * Colors only the image, not this view itself, and does nothing until the image has been
     * created.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (this.imageView != null) {
            this.imageView.setBackgroundColor(color);
        }
    }

    @Override
    public void setControlItemsHidden(boolean isHidden) {
        super.setControlItemsHidden(isHidden);
    }
}
