package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import net.nornefen.beautyb621c.R;

/**
 * Shape splash: the image in grey, and in colour inside the chosen shape. Shapes 1..28 are the
 * toolbar shapes, 29..38 the digits 0..9 and 39..64 the letters A..Z; each drawable's alpha is
 * the shape. The shape is kept in image pixels, so drawEffect draws it again at full size.
 */
public class EffectView extends AbstractDrawView {

	/**
	 * Order matters: setShape(n) reads SHAPES[n - 1], so 1..28 are the toolbar shapes, 29..38 the
	 * digits and 39..64 the letters. Inserting an entry shifts every later number.
	 */
	private static final int[] SHAPES = {
			R.drawable.splash01, R.drawable.splash02, R.drawable.splash03, R.drawable.splash04,
			R.drawable.splash05, R.drawable.splash06, R.drawable.splash07, R.drawable.splash08,
			R.drawable.splash09, R.drawable.splash10, R.drawable.splash11, R.drawable.splash12,
			R.drawable.splash13, R.drawable.splash14, R.drawable.splash15, R.drawable.splash16,
			R.drawable.splash17, R.drawable.splash18, R.drawable.splash19, R.drawable.splash20,
			R.drawable.splash21, R.drawable.splash22, R.drawable.splash23, R.drawable.splash24,
			R.drawable.splash25, R.drawable.splash26, R.drawable.splash27, R.drawable.splash28,
			R.drawable.splash_num_0, R.drawable.splash_num_1, R.drawable.splash_num_2, R.drawable.splash_num_3,
			R.drawable.splash_num_4, R.drawable.splash_num_5, R.drawable.splash_num_6, R.drawable.splash_num_7,
			R.drawable.splash_num_8, R.drawable.splash_num_9,
			R.drawable.splash_alpha_1, R.drawable.splash_alpha_2, R.drawable.splash_alpha_3, R.drawable.splash_alpha_4,
			R.drawable.splash_alpha_5, R.drawable.splash_alpha_6, R.drawable.splash_alpha_7, R.drawable.splash_alpha_8,
			R.drawable.splash_alpha_9, R.drawable.splash_alpha_10, R.drawable.splash_alpha_11, R.drawable.splash_alpha_12,
			R.drawable.splash_alpha_13, R.drawable.splash_alpha_14, R.drawable.splash_alpha_15, R.drawable.splash_alpha_16,
			R.drawable.splash_alpha_17, R.drawable.splash_alpha_18, R.drawable.splash_alpha_19, R.drawable.splash_alpha_20,
			R.drawable.splash_alpha_21, R.drawable.splash_alpha_22, R.drawable.splash_alpha_23, R.drawable.splash_alpha_24,
			R.drawable.splash_alpha_25, R.drawable.splash_alpha_26};

	private Bitmap image;
	private Bitmap greyImage;
	private Bitmap shapeMask;
	private float scale;
	/** Where the shape sits, in image pixels. */
	private final RectF shapeRect = new RectF();
	private final Paint greyPaint = new Paint();

	public EffectView(Context context) {
		super(context, null, 0);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		greyPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		greyPaint.setFilterBitmap(true);
	}

	/**
	 * scale maps image pixels to view pixels. A null image clears the view.
	 */
	public void setImage(Bitmap bitmap, float scale) {
		this.image = bitmap;
		this.scale = scale;
		// Only the old grey copy is recycled. The image passed in is never recycled by this view.
		recycle(greyImage);
		greyImage = null;
		if (bitmap != null) {
			// The grey copy is made once per image, so each draw only copies it instead of
			// filtering again.
			greyImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			new Canvas(greyImage).drawBitmap(bitmap, 0, 0, greyPaint);
			// Each new image puts the shape back in the centre.
			placeShape();
		}
		invalidate();
	}

	/** Shape 1..64, in the same place. */
	public void setShape(int shape) {
		// An out-of-range shape is ignored and the current mask stays.
		if (shape < 1 || shape > SHAPES.length)
			return;
		recycle(shapeMask);
		shapeMask = BitmapFactory.decodeResource(getResources(), SHAPES[shape - 1]);
		invalidate();
	}

	/** Centres the shape on the image, half as wide as the image's shorter side. */
	private void placeShape() {
		// Example: an 800x600 image gives side 300 and centre (400, 300), so the shape spans (250,
		// 150) to (550, 450).
		float side = Math.min(image.getWidth(), image.getHeight()) / 2f;
		float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
		shapeRect.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
	}

	@Override
	public void drawContent(Canvas canvas) {
		// A null or recycled image draws nothing.
		if (image == null || image.isRecycled())
			return;
		canvas.save();
		// Scaling the canvas lets drawEffect work in image pixels both on screen and at full size.
		canvas.scale(scale, scale);
		drawEffect(canvas);
		canvas.restore();
	}

	/** Draws the result in image pixels, so a canvas of the image's size gets the full picture. */
	public void drawEffect(Canvas canvas) {
		if (image == null || image.isRecycled())
			return;
		// greyImage is set whenever image is, because setImage builds both together.
		canvas.drawBitmap(greyImage, 0, 0, paint);
		if (shapeMask == null)
			return;
		// An offscreen layer, so the xfermode combines only the mask and the colour image and not
		// the grey image below.
		int layer = canvas.saveLayer(0, 0, image.getWidth(), image.getHeight(), null);
		canvas.drawBitmap(shapeMask, null, shapeRect, paint);
		// The colour image is drawn through the mask with the base class's xfermode. The xfermode
		// is cleared right after, so later draws with paint are plain.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(image, 0, 0, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(layer);
	}

	/** Frees the grey copy and the shape mask. */
	public void release() {
		// After release, drawContent and drawEffect draw nothing until setImage is called again.
		recycle(greyImage);
		recycle(shapeMask);
		greyImage = null;
		shapeMask = null;
		image = null;
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
