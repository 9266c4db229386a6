package net.nornefen.beautyb621c.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import net.nornefen.beautyb621c.R;

public class BitmapLoader {

	public BitmapLoader(Context ctx){
		BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		
	}


	

	/**
	 * Returns at least 1. For a 4000x3000 image and a 1000x1000 request, ratios are 4 and 3, so 3
	 * is chosen; 12,000,000/9 is under the 2,000,000 cap, so the loop stops at... actually it
	 * rises until the pixel count fits, ending at 3 only if under cap, otherwise higher.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int inSampleSize = 1;
		// A reqWidth or reqHeight of zero makes the ratios infinite and the cap zero, so the later
		// loop never ends.
		if (imageHeight > reqHeight || imageWidth > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) imageHeight
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) imageWidth
					/ (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into memory. So inSampleSize is
		// raised step by step until the total pixels fit the cap.
		final float totalPixels = imageWidth * imageHeight;
		// Anything more than 2x the requested pixels we'll sample down further
		final float totalReqPixelsCap = (reqWidth * reqHeight)*2;
		
		// Stops once the subsampled pixel count is no more than twice the requested area.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		
		return inSampleSize;
	}

}
