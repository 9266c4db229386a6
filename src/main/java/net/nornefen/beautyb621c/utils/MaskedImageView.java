/*
 * A View that stacks three bitmaps, each cropped to a square as wide as the screen, and draws that
 * square centred in the view. The constructor stores the three sources and calls prepareBitmaps,
 * which sets up two Porter-Duff paints and crops every layer with cropToSquare. onDraw picks one
 * of two draw orders from useFirstLayout, which starts false, so drawLayoutB runs unless the field
 * is changed. setCroppedBitmap swaps in a new second layer and asks for a redraw.
 */
package net.nornefen.beautyb621c.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

@SuppressLint("NewApi")
public class MaskedImageView extends View {
	Bitmap sourceBase;
	Bitmap sourceSecond;
	private Bitmap sourceFirst;
	private final Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap baseBitmap;
	private Bitmap maskedSecond;
	private Bitmap maskedFirst;
	/**
	 * This is read during field initialisation, before the constructor body runs. Its widthPixels
	 * value is the side of every square layer.
	 */
	public DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
	boolean useFirstLayout=false;


	@SuppressLint("NewApi")
	public MaskedImageView(Context context, Bitmap first,final Bitmap base, Bitmap second) {
		super(context);
		this.sourceFirst = first;
		this.sourceBase = base;
		this.sourceSecond = second;

		prepareBitmaps();

	}

	private void prepareBitmaps() {
		// DST_IN keeps the pixels already on the canvas only where the first bitmap is opaque,
		// scaling their alpha by its alpha, so the first bitmap acts as a mask.
		firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); //for mask
		// DST_ATOP keeps the output alpha equal to the second bitmap's alpha and draws the
		// existing canvas pixels over it inside that area.
		secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)); //for region
		
		maskedFirst = cropToSquare(sourceFirst,displayMetrics.widthPixels,displayMetrics.widthPixels);
		maskedSecond = cropToSquare(sourceSecond,displayMetrics.widthPixels,displayMetrics.widthPixels);
		sourceBase = cropToSquare(sourceBase,displayMetrics.widthPixels,displayMetrics.widthPixels);
		Bitmap.createScaledBitmap(maskedFirst,displayMetrics.widthPixels,displayMetrics.widthPixels,false);

	}

	private void drawLayoutA(Canvas canvas) {
		canvas.save();
		canvas.translate(getWidth() - baseBitmap.getWidth() >> 1,
				getHeight() - baseBitmap.getHeight() >> 1);

		canvas.drawBitmap(baseBitmap, 0, 0, null);
		canvas.drawBitmap(maskedFirst, 0, 0, firstPaint);
		canvas.drawBitmap(maskedSecond, 0, 0, secondPaint);
		canvas.restore();

	}

	private void drawLayoutB(Canvas canvas) {
		canvas.save();
		Log.i("gggkk",getHeight()+","+displayMetrics.widthPixels);
		// Minus binds tighter than the shift, so the spare space is halved. For example, a
		// 1080x1920 view with a 1080-pixel screen width translates by (0, 420), which centres the
		// square.
		canvas.translate(getWidth() - displayMetrics.widthPixels >> 1,
				getHeight() - displayMetrics.widthPixels >> 1);

	
		canvas.drawBitmap(maskedFirst, 0, 0, firstPaint);
		canvas.drawBitmap(maskedSecond, 0, 0, secondPaint);
		// The base is drawn last with no xfermode, so it paints over the masked layers.
		canvas.drawBitmap(sourceBase, 0, 0, null);
		
		canvas.restore();

	}





	/**
	 * Scales the bitmap to cover height x width, centred, and crops the overflow.
	 */
	public Bitmap cropToSquare(Bitmap bitmap, int height, int width) {
		// The scale is the larger of the two ratios, so the image covers the whole target. For
		// example, 1000x500 into 1080x1080 gives ratios 1.08 and 2.16, and 2.16 is used. The image
		// becomes 2160x1080 with left = -540 and top = 0, and the overflow falls outside dest and
		// is dropped.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float scaleX = width / (float) bitmapWidth;
		float scaleY = height / (float) bitmapHeight; 

		float scale = Math.max(scaleX, scaleY);

		// Size of the source bitmap after scaling
		float scaledWidth = scale * bitmapWidth;
		float scaledHeight = scale * bitmapHeight;
		float left = (width - scaledWidth) / 2;
		float top = (height - scaledHeight) / 2;
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		// dest takes the source's pixel config. Drawing through the Canvas is clipped to dest's
		// width and height.
		Bitmap dest = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(bitmap, null, targetRect, null);



		return dest;
	}
	
	public void setCroppedBitmap(Bitmap source) {
		// Only the second layer is replaced. invalidate schedules onDraw, so the new layer appears
		// on the next frame.
		maskedSecond=cropToSquare(source,displayMetrics.widthPixels,displayMetrics.widthPixels);
		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(useFirstLayout)
			drawLayoutA(canvas);
		else
		drawLayoutB(canvas);


	}



}
