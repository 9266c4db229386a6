/*
 * Builds a transparent overlay the same size as a given bitmap, with a white outline and lines
 * that split it into a three-by-three grid.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

//////////////////////////////////////////////////
//////////// Draw image overlay with grid ////////
//////////////////////////////////////////////////

public class GridOverlay  {
	/**
	 * Overwritten by every call, so it holds the bounds of the most recent overlay.
	 */
	static Rect gridRect;

	static Bitmap createGridOverlay(Bitmap mainBitmap) {
		// A new ARGB_8888 bitmap starts fully transparent, so only the grid strokes cover the
		// image beneath.
		Bitmap bitmap = Bitmap.createBitmap(mainBitmap.getWidth(),
				mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas gridCanvas = new Canvas(bitmap);
		gridRect = new Rect();

		Paint gridPaintOne = new Paint();
		gridPaintOne.setColor(Color.WHITE);
		gridPaintOne.setStyle(Style.STROKE);
		gridPaintOne.setStrokeWidth(3);

		Paint fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Style.STROKE);
		fillPaint.setStrokeWidth(1.5f);

		gridRect.set(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
		// A stroke is centred on the rectangle's edge, so about half of the 3-pixel outline falls
		// outside the bitmap and is clipped.
		gridCanvas.drawRect(gridRect, gridPaintOne);
		// Integer division sets the thirds: for a width of 1000, the vertical lines fall at x =
		// 333 and x = 1000 − 333 = 667.
		gridCanvas.drawLine(gridRect.left + ((gridRect.right - gridRect.left)/3), gridRect.top,
				gridRect.left + ((gridRect.right - gridRect.left)/3), gridRect.bottom, fillPaint);
		gridCanvas.drawLine(gridRect.right - ((gridRect.right - gridRect.left)/3), gridRect.top,
				gridRect.right - ((gridRect.right - gridRect.left)/3), gridRect.bottom, fillPaint);
		gridCanvas.drawLine(gridRect.left, gridRect.top + ((gridRect.bottom - gridRect.top)/3),
				gridRect.right, gridRect.top + ((gridRect.bottom - gridRect.top)/3), fillPaint);
		gridCanvas.drawLine(gridRect.left, gridRect.bottom - ((gridRect.bottom - gridRect.top)/3),
				gridRect.right, gridRect.bottom - ((gridRect.bottom - gridRect.top)/3), fillPaint);

		return bitmap;
	}
	
	
}
