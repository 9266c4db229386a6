/*
 * ImageView that measures normally and then sets its measured height equal to its measured width,
 * so grid thumbnails stay square whatever height their layout params request.
 */
package net.nornefen.beautyb621c.frameapihitter;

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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
