/*
 * Wraps a single Bitmap given at construction and returns it from getBitmap; the no-argument
 * constructor leaves it null.
 */
package net.nornefen.beautyb621c.utils;

import android.graphics.Bitmap;

public class BitmapHolder {

	Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public BitmapHolder() {
	}

	public BitmapHolder(Bitmap bitmap, int imageHeight) {
		super();
		this.bitmap = bitmap;
	}

	public void setPageIndex(int pageIndex) {
	}

}
