/*
 * Holds two bitmaps in static fields, shared across the whole process.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.graphics.Bitmap;

public class BitmapHolder {
	public static Bitmap firstBitmap;
	public static Bitmap secondBitmap;

}
