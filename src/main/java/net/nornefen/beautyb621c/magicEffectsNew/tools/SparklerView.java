/*
 * Paints a sparkler trail onto an offscreen bitmap as a finger drags, and shows that bitmap as the
 * view's content. onSizeChanged loads three gray sprite images and allocates the drawing layer.
 * Before a drag can stamp sprites, callers need initPaints, and also tintSourceSprites followed by
 * createRotatedSprites. The tinted and rotated sprite arrays are static, so every instance shares
 * them. Each move stamps randomly picked rotated sprites along the segment from the previous touch
 * and draws a glowing line over them, or in lineOnly mode clears pixels along that segment.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

import java.util.Random;

//////////////////////////////////////////////
/////////////////////SPARKLE VIEW ///////////
/////////////////////////////////////////////


public class SparklerView extends ImageView {
	float startX;
	float startY;
	/**
	 * Each move draws the segment from lastX/lastY to touchX/touchY. ACTION_DOWN seeds the
	 * previous point, so the first move starts where the finger landed.
	 */
	float touchX;
	float touchY;
	float lastX;
	float lastY;

	/**
	 * Side length in pixels of each square sprite before rotation. It is copied from
	 * MagicEffectsFragment.brushSize and kept at 1 or more.
	 */
	public static float spriteScale;

	Bitmap canvasBitmap;
	Canvas drawCanvas;
	/**
	 * strokePaint and glowPaint draw the trail line, and screenPaint stamps the sprites. All three
	 * stay null until initPaints runs.
	 */
	Paint strokePaint;
	Paint screenPaint;
	Paint glowPaint;
	public Paint eraserPaint = new Paint();

	/**
	 * Static, so every SparklerView shares one set, which each createRotatedSprites call rebuilds.
	 */
	static Matrix rotMatrix35;
	static Matrix rotMatrix65;
	static Matrix rotMatrix110;
	static Matrix rotMatrix145;
	static Matrix rotMatrix180;
	static Matrix rotMatrix240;
	static Matrix rotMatrix265;
	static Matrix rotMatrix300;
	static Matrix rotMatrix330;

	static Bitmap spriteRot35;
	static Bitmap spriteRot65;
	static Bitmap spriteRot110;
	static Bitmap spriteRot145;
	static Bitmap spriteRot180;
	static Bitmap spriteRot240;
	static Bitmap spriteRot265;
	static Bitmap spriteRot300;
	static Bitmap spriteRot330;

	static Bitmap rotatedSprites[];
	static Bitmap tintedSprites[];

	Bitmap sourceBitmap1;
	Bitmap sourceBitmap2;
	Bitmap sourceBitmap3;

	int pixels1[];
	int pixels2[];
	int pixels3[];
	public boolean lineOnly = false;
	/**
	 * Each pick is drawn from 0 to 7, so the random choices cover the first eight of the nine
	 * rotated sprites.
	 */
	int randomIndex0;
	int randomIndex1;
	int randomIndex2;
	int randomIndex3;
	int randomIndex4;
	int randomIndex5;
	int randomIndex6;
	int randomIndex7;
	int randomIndex8;

	float spacing2 = 2;
	float spacing3 = 3;
	float spacing4 = 4;
	float spacing5 = 5;
	float spacing6 = 6;

	public SparklerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Tints in place and returns the same object, so the bitmap must be mutable. MULTIPLY keeps
	 * each pixel's alpha and scales its channels by the tint: gray 128 under rgb(255, 100, 0)
	 * becomes about (128, 50, 0).
	 */
	private Bitmap multiplyTint(int tint, Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(tint, Mode.MULTIPLY);
		return bitmap;
	}

	/**
	 * Needs tintSourceSprites to have run first. Each of the nine entries scales one tinted sprite
	 * to a spriteScale square, then rotates it by a fixed angle. Sources cycle: entries 0, 3 and 6
	 * use the first tinted image, 1, 4 and 7 the second, and 2, 5 and 8 the third.
	 */
	public static void createRotatedSprites() {
		spriteScale = MagicEffectsFragment.brushSize;
		// createScaledBitmap rejects a size of zero or less, hence the floor of 1. The later int
		// cast truncates, so a brush size of 24.7 gives 24-pixel sprites.
		if (spriteScale < 1){
			spriteScale = 1;
		}
		
		rotMatrix35 = new Matrix();
		rotMatrix35.postRotate(35);

		rotMatrix65 = new Matrix();
		rotMatrix65.postRotate(65);

		rotMatrix110 = new Matrix();
		rotMatrix110.postRotate(110);

		spriteRot35 = Bitmap.createScaledBitmap(tintedSprites[0],(int)spriteScale,(int)spriteScale, true);
		// Rotation grows the bitmap to its rotated bounding box. A 40-pixel square turned 35°
		// becomes about 56 wide, since 40 × (cos 35° + sin 35°) ≈ 55.7. Only the 180° sprite keeps
		// its size.
		spriteRot35 = Bitmap.createBitmap(spriteRot35, 0, 0, spriteRot35.getWidth(), spriteRot35.getHeight(), rotMatrix35, true);
		spriteRot65 = Bitmap.createScaledBitmap(tintedSprites[1],(int)spriteScale,(int)spriteScale,  true);
		spriteRot65 = Bitmap.createBitmap(spriteRot65, 0, 0, spriteRot65.getWidth(), spriteRot65.getHeight(), rotMatrix65, true);
		spriteRot110 = Bitmap.createScaledBitmap(tintedSprites[2],(int)spriteScale,(int)spriteScale,  true);
		spriteRot110 = Bitmap.createBitmap(spriteRot110, 0, 0, spriteRot110.getWidth(), spriteRot110.getHeight(), rotMatrix110, true);

		rotMatrix145 = new Matrix();
		rotMatrix145.postRotate(145);

		rotMatrix180 = new Matrix();
		rotMatrix180.postRotate(180);

		rotMatrix240 = new Matrix();
		rotMatrix240.postRotate(240);

		spriteRot145 = Bitmap.createScaledBitmap(tintedSprites[0],(int)spriteScale,(int)spriteScale, true);
		spriteRot145 = Bitmap.createBitmap(spriteRot145, 0, 0, spriteRot145.getWidth(), spriteRot145.getHeight(), rotMatrix145, true);
		spriteRot180 = Bitmap.createScaledBitmap(tintedSprites[1],(int)spriteScale,(int)spriteScale,  true);
		spriteRot180 = Bitmap.createBitmap(spriteRot180, 0, 0, spriteRot180.getWidth(), spriteRot180.getHeight(), rotMatrix180, true);
		spriteRot240 = Bitmap.createScaledBitmap(tintedSprites[2],(int)spriteScale,(int)spriteScale,  true);
		spriteRot240 = Bitmap.createBitmap(spriteRot240, 0, 0, spriteRot240.getWidth(), spriteRot240.getHeight(), rotMatrix240, true);

		rotMatrix265 = new Matrix();
		rotMatrix265.postRotate(265);

		rotMatrix300 = new Matrix();
		rotMatrix300.postRotate(300);

		rotMatrix330 = new Matrix();
		rotMatrix330.postRotate(330);

		spriteRot265 = Bitmap.createScaledBitmap(tintedSprites[0],(int)spriteScale,(int)spriteScale,  true);
		spriteRot265 = Bitmap.createBitmap(spriteRot265, 0, 0, spriteRot265.getWidth(), spriteRot265.getHeight(), rotMatrix265, true);
		spriteRot300 = Bitmap.createScaledBitmap(tintedSprites[1],(int)spriteScale,(int)spriteScale, true);
		spriteRot300 = Bitmap.createBitmap(spriteRot300, 0, 0, spriteRot300.getWidth(), spriteRot300.getHeight(), rotMatrix300, true);
		spriteRot330 = Bitmap.createScaledBitmap(tintedSprites[2],(int)spriteScale,(int)spriteScale,  true);
		spriteRot330 = Bitmap.createBitmap(spriteRot330, 0, 0, spriteRot330.getWidth(), spriteRot330.getHeight(), rotMatrix330, true);


		rotatedSprites = new Bitmap[]{spriteRot35, spriteRot65, spriteRot110, spriteRot145, spriteRot180, spriteRot240, spriteRot265, spriteRot300, spriteRot330};

	}

	/**
	 * CLEAR makes every covered pixel of the layer fully transparent, whatever the paint color.
	 * Round caps and joins give the 15-pixel erase path smooth ends.
	 */
	public void initEraserPaint(){
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);		
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeWidth(15);
		eraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
	}

	/**
	 * Requires initPaints first. The line core gets alpha 80 of 255, about 31 percent, while the
	 * glow is opaque. Sprites are not recolored here.
	 */
	public void setSparkleColor(int red, int green, int blue) {

		strokePaint.setColor(Color.argb(80, red, green, blue));

		glowPaint.setColor(Color.argb(255, red, green, blue));
	}

	/**
	 * Needs onSizeChanged to have created the layer. The wipe shows on the next redraw, because
	 * this method does not invalidate.
	 */
	public void clearCanvas() {
		canvasBitmap.eraseColor(Color.TRANSPARENT);

	}

	/**
	 * Works on mutable copies of the gray sources, so repeated calls never compound tints. It
	 * replaces the shared tintedSprites, and rotatedSprites keeps the old colors until
	 * createRotatedSprites runs again.
	 */
	@SuppressLint("NewApi")
	public void tintSourceSprites(int red, int green, int blue) {

		int tint = Color.rgb(red, green, blue);
		Bitmap localBitmap1 = sourceBitmap1.copy(Bitmap.Config.ARGB_8888, true);
		multiplyTint(tint, localBitmap1);

		int tint2 = Color.rgb(red, green, blue);
		Bitmap localBitmap2 = sourceBitmap2.copy(Bitmap.Config.ARGB_8888, true);
		multiplyTint(tint2, localBitmap2);

		int tint3 = Color.rgb(red, green, blue);
		Bitmap localBitmap3 = sourceBitmap3.copy(Bitmap.Config.ARGB_8888, true);
		multiplyTint(tint3, localBitmap3);

		tintedSprites = new Bitmap[]{localBitmap1, localBitmap2, localBitmap3};
	}

	/**
	 * SCREEN only lightens: each channel becomes s + d − s·d. Black sprite pixels therefore leave
	 * the layer unchanged, and bright ones build up where stamps overlap.
	 */
	public void initPaints() {
		strokePaint = new Paint();
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeWidth(6);
		strokePaint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		strokePaint.setStyle(Paint.Style.FILL);

		screenPaint = new Paint();
		screenPaint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));

		glowPaint = new Paint();
		// Copies strokePaint's settings as they are now, then adds an 8-pixel blur so the same
		// line spreads into a soft halo.
		glowPaint.set(strokePaint);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
		glowPaint.setMaskFilter(new BlurMaskFilter(8,
				BlurMaskFilter.Blur.NORMAL));
	}

	/**
	 * Draws only the offscreen layer, through the view's own transform. super.onDraw is not
	 * called, so no ImageView drawable is painted.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(canvasBitmap, getMatrix(), null);
	}

	

	/**
	 * Runs on every size change, including the first layout. It replaces the drawing layer with a
	 * blank one at the new size, so existing strokes are lost on resize.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		sourceBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.magic_sparkler_1_gray);
		sourceBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.magic_sparkler_2_gray);
		sourceBitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.magic_sparkler_3_gray);

		pixels1 = new int[sourceBitmap1.getWidth() * sourceBitmap1.getHeight()];
		pixels2 = new int[sourceBitmap2.getWidth() * sourceBitmap2.getHeight()];
		pixels3 = new int[sourceBitmap3.getWidth() * sourceBitmap3.getHeight()];

		sourceBitmap1.getPixels(pixels1, 0, sourceBitmap1.getWidth(), 0, 0,
				sourceBitmap1.getWidth(), sourceBitmap1.getHeight());
		sourceBitmap2.getPixels(pixels2, 0, sourceBitmap2.getWidth(), 0, 0,
				sourceBitmap2.getWidth(), sourceBitmap2.getHeight());
		sourceBitmap3.getPixels(pixels3, 0, sourceBitmap3.getWidth(), 0, 0,
				sourceBitmap3.getWidth(), sourceBitmap3.getHeight());

		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
				.copy(Bitmap.Config.ARGB_8888, true);
		drawCanvas = new Canvas(canvasBitmap);
		initEraserPaint();
		

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			startX = event.getX();
			startY = event.getY();

			lastX = startX;
			lastY = startY;

			break;

		case MotionEvent.ACTION_UP:

			break;
		case MotionEvent.ACTION_MOVE:

			touchX = event.getX();
			touchY = event.getY();

			if (ZoomView.drawingEnabled) {

				if (!lineOnly) {
					Random random = new Random();
					random.nextInt(8);
					randomIndex0 = random.nextInt(8);
					randomIndex1 = random.nextInt(8);
					randomIndex2 = random.nextInt(8);
					randomIndex3 = random.nextInt(8);
					randomIndex4 = random.nextInt(8);
					randomIndex5 = random.nextInt(8);
					randomIndex6 = random.nextInt(8);
					randomIndex7 = random.nextInt(8);
					randomIndex8 = random.nextInt(8);

					// successive midpoints between the previous and current touch point
					float border1x = (touchX + lastX) / 2;
					float border1y = (touchY + lastY) / 2;

					// Repeated bisection places points at fixed fractions of the segment: border1
					// ½, border2 ¾, border3 ¼, border4 ⅞, border5 ⅝, border6 ⅛ and border7 ⅜. For
					// last (0,0) and touch (80,0), they fall at x 40, 60, 20, 70, 50, 10 and 30,
					// one every 10 pixels.
					float border2x = (border1x + touchX) / 2;
					float border2y = (border1y + touchY) / 2;

					float border3x = (border1x + lastX) / 2;
					float border3y = (border1y + lastY) / 2;

					float border4x = (touchX + border2x) / 2;
					float border4y = (touchY + border2y) / 2;

					float border5x = (border1x + border2x) / 2;
					float border5y = (border1y + border2y) / 2;

					float border6x = (lastX + border3x) / 2;
					float border6y = (lastY + border3y) / 2;

					float border7x = (border3x + border1x) / 2;
					float border7y = (border3y + border1y) / 2;

					drawCanvas.save();
					// Subtracting half the width and height centers the sprite on its point,
					// because rotated sprites differ in size.
					drawCanvas.drawBitmap(rotatedSprites[randomIndex0],
							touchX - (rotatedSprites[randomIndex0].getWidth() / 2),
							touchY - (rotatedSprites[randomIndex0].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(							rotatedSprites[randomIndex1],						
									border1x - (rotatedSprites[randomIndex1].getWidth() / 2),									
									border1y - (rotatedSprites[randomIndex1].getHeight() / 2), screenPaint);
					drawCanvas.drawBitmap(							rotatedSprites[randomIndex2],										
							border2x - (rotatedSprites[randomIndex2].getWidth() / 2),
							border2y - (rotatedSprites[randomIndex2].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex3],
									border3x - (rotatedSprites[randomIndex3].getWidth() / 2),
									border3y - (rotatedSprites[randomIndex3].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex4],
									border4x - (rotatedSprites[randomIndex4].getWidth() / 2),
									border4y - (rotatedSprites[randomIndex4].getHeight() / 2) + spacing3, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex5],
									border5x - (rotatedSprites[randomIndex5].getWidth() / 2) - spacing2,
									border5y - (rotatedSprites[randomIndex5].getHeight() / 2) - spacing2, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex2],
									border6x - (rotatedSprites[randomIndex2].getWidth() / 2) + spacing2,
									border6y - (rotatedSprites[randomIndex2].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex1],
									border7x - (rotatedSprites[randomIndex1].getWidth() / 2) - spacing2,
									border7y - (rotatedSprites[randomIndex1].getHeight() / 2) + spacing2, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex6],
									border2x - (rotatedSprites[randomIndex6].getWidth() / 2) - spacing5,
									border2y - (rotatedSprites[randomIndex6].getHeight() / 2) - spacing6, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex7],
									border4x - (rotatedSprites[randomIndex7].getWidth() / 2) + spacing4,
									border4y - (rotatedSprites[randomIndex7].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex8],
									border7x - (rotatedSprites[randomIndex8].getWidth() / 2) - spacing5,
									border7y - (rotatedSprites[randomIndex8].getHeight() / 2) + spacing5, screenPaint);
					// Nine more stamps scattered a few pixels around the touch point make the
					// newest end of the trail densest.
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex1],
									touchX - (rotatedSprites[1].getWidth() / 2) - spacing6,
									touchY - (rotatedSprites[1].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex5],
									touchX - (rotatedSprites[5].getWidth() / 2) + spacing3,
									touchY - (rotatedSprites[5].getHeight() / 2), screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex3],
									touchX - (rotatedSprites[3].getWidth() / 2) - spacing3,
									touchY - (rotatedSprites[3].getHeight() / 2) + spacing3, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex2],
									touchX - (rotatedSprites[2].getWidth() / 2) + spacing4,
									touchY - (rotatedSprites[2].getHeight() / 2) + spacing2, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex4],
									touchX - (rotatedSprites[4].getWidth() / 2) - spacing4,
									touchY - (rotatedSprites[4].getHeight() / 2) - spacing3, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex0],
									touchX - (rotatedSprites[0].getWidth() / 2) + spacing3,
									touchY - (rotatedSprites[0].getHeight() / 2) - spacing2, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex6],
									touchX - (rotatedSprites[6].getWidth() / 2) + spacing3,
									touchY - (rotatedSprites[2].getHeight() / 2) + spacing3, screenPaint);
					drawCanvas
							.drawBitmap(rotatedSprites[randomIndex7],
									touchX - (rotatedSprites[7].getWidth() / 2) - spacing5,
									touchY - (rotatedSprites[4].getHeight() / 2) - spacing4, screenPaint);
					drawCanvas.drawBitmap(rotatedSprites[randomIndex8],
							touchX - (rotatedSprites[8].getWidth() / 2) + spacing2,
							touchY - (rotatedSprites[0].getHeight() / 2) - spacing2, screenPaint);
					// The line is drawn after the sprites so it sits on top: first a faint 6-pixel
					// core, then the blurred glow.
					drawCanvas.drawLine(lastX, lastY, touchX, touchY, strokePaint);
					drawCanvas.drawLine(lastX, lastY, touchX, touchY, glowPaint);
					drawCanvas.restore();

				}
				else {				
					// Erase mode clears a 15-pixel-wide path from the previous point to the
					// current one.
					drawCanvas.drawLine(lastX, lastY, touchX, touchY, eraserPaint);
				}
			}

			// Runs even when drawing is disabled, so the next segment starts at the latest finger
			// position rather than a stale one.
			lastX = touchX;
			lastY = touchY;

			break;
		}
		// redraw
		invalidate();
		// Returning true, including for ACTION_DOWN, keeps the rest of the gesture's events coming
		// to this view.
		return true;
	}

	
	
	
}
