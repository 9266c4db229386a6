/*
 * Static slots that share one touch view, drawable, two image views and two bitmaps across the
 * program. clearCache nulls only the touch view, drawable and image view, so both bitmaps and the
 * preview view stay set.
 */
package net.nornefen.beautyb621c.collage.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.nornefen.beautyb621c.collage.CollageTouchView;

/**
 * Holds temporary cache
 */
public class CollageCache {
	public static CollageTouchView cachedTouchView;
	public static Drawable cachedDrawable;
	public static Bitmap cachedBitmap;
	public static ImageView cachedImageView;
	public static ImageView cachedPreviewView;
	public static Bitmap cachedPreviewBitmap;

	public static void clearCache(){
		CollageCache.cachedTouchView = null;
		CollageCache.cachedDrawable = null;
		CollageCache.cachedImageView = null;
	}


}
