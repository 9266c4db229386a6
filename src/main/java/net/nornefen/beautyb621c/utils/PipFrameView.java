/*
 * A FrameLayout that inflates pip_custom_fl and shows a picture in the zoomable ImageViewTouch
 * found by R.id.image. Callers set a target size with setViewSize before calling setScaledImage.
 * setScaledImage scales the picture by the larger of the width and height ratios so it covers that
 * size, then shows the result. frameId is an integer that callers store and read back through
 * setFrame_id and getFrame_id.
 */
package net.nornefen.beautyb621c.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import net.nornefen.beautyb621c.R;

@SuppressLint("NewApi")
public class PipFrameView extends FrameLayout {

	public ImageViewTouch imageView;
	private int frameId;
	private float viewHeight, viewWidth;
	/**
	 * Both stay -1 until the first measure pass records the measured size.
	 */
	int measuredHeight = -1, measuredWidth = -1;
	float scaleX, scaleY;
	private Bitmap scaledBitmap;

	public PipFrameView(Context context, Activity activity) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.pip_custom_fl, this, true);
		imageView = (ImageViewTouch) findViewById(R.id.image);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);

		// Forces software rendering for this frame and its children.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
		// This re-applies the size that super.onMeasure already chose, so the measured size does
		// not change.
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Index 0 holds the top padding plus top margin, and index 1 the left padding plus left
	 * margin. With fromWindowVisibleRect false both are 0. The view's layout params must be
	 * MarginLayoutParams or the cast throws, and a null Boolean throws on unboxing.
	 */
	public static int[] getViewOffset(View v, Boolean fromWindowVisibleRect) {
		int[] offset = new int[2];
		// values is never filled, so only padding and margins add to the offset
		float[] values = new float[9];
		offset[0] = (int) values[5];
		offset[1] = (int) values[2];
		if (fromWindowVisibleRect) {
			MarginLayoutParams params = (MarginLayoutParams) v
					.getLayoutParams();
			int paddingTop = v.getPaddingTop();
			int paddingLeft = v.getPaddingLeft();
			offset[0] += paddingTop + params.topMargin;
			offset[1] += paddingLeft + params.leftMargin;
		}
		return offset;
	}

	/**
	 * Only scaledWidth and scaledHeight are stored, as viewWidth and viewHeight. Call this first:
	 * with both at 0 the scale is 0 and createBitmap cannot build an empty bitmap.
	 */
	public void setViewSize(int x, int y, float scaledWidth,
			float scaledHeight, float inSampleSize) {

		viewHeight = scaledHeight;
		viewWidth = scaledWidth;

	}

	public void setScaledImage(Bitmap croppedPicture, int x, int y) {

		getViewOffset(this, true);
		imageView.setVisibility(View.VISIBLE);
		scaleX = viewWidth / croppedPicture.getWidth();
		scaleY = viewHeight / croppedPicture.getHeight();

		Matrix matrix = new Matrix();
		// The larger ratio makes the picture cover the view. For example, a 600x400 view and a
		// 300x400 picture give scaleX 2 and scaleY 1, so the picture scales to 600x800.
		if (scaleX > scaleY)
			matrix.setScale(scaleX, scaleX);
		else
			matrix.setScale(scaleY, scaleY);
		// The final true enables filtering while the matrix scales the pixels into a new bitmap.
		scaledBitmap = Bitmap.createBitmap(croppedPicture, 0, 0,
				croppedPicture.getWidth(), croppedPicture
				.getHeight(), matrix, true);

		imageView.setImageBitmap(scaledBitmap);

	}

	public void  setImageAttach(boolean flag) {

		invalidate();
	}

	public int getFrame_id() {
		return frameId;
	}

	public void setFrame_id(int frameId) {
		this.frameId = frameId;
	}

}
