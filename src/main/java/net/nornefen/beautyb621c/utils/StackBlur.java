/*
 * Returns a new opaque ARGB_8888 bitmap in which each pixel's red, green and blue are the mean of
 * a window of 2*radius+1 neighbours. Rows are averaged first and then columns, and edge pixels are
 * repeated to fill windows that go past the border. The source's pixels are only read, and every
 * output alpha is set to 0xFF.
 */
package net.nornefen.beautyb621c.utils;

import android.graphics.Bitmap;

public class StackBlur {

	// Box blur: a horizontal pass of running sums into r/g/b, then a vertical
	// pass of running sums back into pix.
	public static Bitmap blur(Bitmap bitmap, int radius) {
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		// wm and hm are the last column and row indices. They clamp window positions so pixels
		// beyond an edge repeat the edge pixel.
		int wm = mWidth - 1;
		int hm = mHeight - 1;
		int wh = mWidth * mHeight;
		int div = radius + radius + 1;
		int[] r = new int[wh];
		int[] g = new int[wh];
		int[] b = new int[wh];
		int[] vmin = new int[Math.max(mWidth, mHeight)];
		int[] vmax = new int[Math.max(mWidth, mHeight)];
		// dv[sum] is sum / div. A window holds at most div values of 255, which stays below
		// div*256. For example, with radius 2, div is 5 and dv[1000] = 200.
		int[] dv = new int[div * 256];
		for (int i = 0; i < dv.length; i++) {
			dv[i] = (i / div);
		}
		int[] pix = new int[wh];
		bitmap.getPixels(pix, 0, mWidth, 0, 0, mWidth, mHeight);
		int yi = 0;
		int yw = 0;
		for (int y = 0; y < mHeight; y++) {
			int rsum = 0;
			int gsum = 0;
			int bsum = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
				rsum += (p & 0xFF0000) >> 16;
				gsum += (p & 0xFF00) >> 8;
				bsum += p & 0xFF;
			}
			for (int x = 0; x < mWidth; x++) {
				r[yi] = dv[rsum];
				g[yi] = dv[gsum];
				b[yi] = dv[bsum];

				if (y == 0) {
					// This is the column that enters the window on the next step (x+radius+1) and
					// the one that leaves it (x-radius). Both are computed during row 0 and reused
					// for every later row.
					vmin[x] = Math.min(x + radius + 1, wm);
					vmax[x] = Math.max(x - radius, 0);
				}
				int pIn = pix[vmin[x] + yw];
				int pOut = pix[yw + vmax[x]];
				// Minus binds tighter than the shift. Both masked values are multiples of 0x10000,
				// so shifting their difference gives the exact channel change, which may be
				// negative.
				rsum += (pIn & 0xFF0000) - (pOut & 0xFF0000) >> 16;
				gsum += (pIn & 0xFF00) - (pOut & 0xFF00) >> 8;
				bsum += (pIn & 0xFF) - (pOut & 0xFF);
				yi++;
			}
			yw += mWidth;
		}
		for (int x = 0; x < mWidth; x++) {
			int i = -radius;
			int yp = i * mWidth;

			int rsum = 0;
			int gsum = 0;
			int bsum = 0;
			for (; i <= radius; i++) {
				// This clamps the row offset to between 0 and the start of the last row.
				int index = Math.min(hm * mWidth, Math.max(0, yp)) + x;
				rsum += r[index];
				gsum += g[index];
				bsum += b[index];
				yp += mWidth;
			}
			int pixIndex = x;
			for (int y = 0; y < mHeight; y++) {
				// Alpha is always 0xFF. The averaged channels are packed back into a single int.
				pix[pixIndex] = (0xFF000000 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum]);
				if (x == 0) {
					// vmin and vmax are reused here as row start offsets (row times mWidth) for
					// the vertical window.
					vmin[y] = Math.min(y + radius + 1, hm) * mWidth;
					vmax[y] = Math.max(y - radius, 0) * mWidth;
				}
				int inIndex = vmin[y] + x;
				int outIndex = vmax[y] + x;
				rsum += r[inIndex] - r[outIndex];
				gsum += g[inIndex] - g[outIndex];
				bsum += b[inIndex] - b[outIndex];

				pixIndex += mWidth;
			}
		}
		Bitmap blurred = Bitmap
				.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pix, 0, mWidth, 0, 0, mWidth, mHeight);
		return blurred;
	}

}
