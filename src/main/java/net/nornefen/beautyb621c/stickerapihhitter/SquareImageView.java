/*
 * Image view that makes itself square by copying its measured width into its height after normal
 * measurement; the sticker grid builds one per thumbnail.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

class SquareImageView extends ImageView {

    @SuppressLint("Instantiatable")
    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring normally first is what gives getMeasuredWidth the width the parent allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is used for both dimensions to keep the view square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
