/*
 * Holds a stack of bitmap stickers on a transparent view and draws them in list order, so later
 * items appear on top. Touch events go to a TouchTracker built with this view as its target;
 * through the TransformTarget methods the view finds the sticker under the finger, reports its
 * centre, scale and rotation, and accepts a new transform. Each sticker keeps its own transform
 * and an unrotated bounding box, which serves both for hit testing and as the drawable bounds. A
 * transform that would leave less than 100 pixels of a sticker inside a 720 by 1280 area is
 * refused.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import net.nornefen.beautyb621c.magicEffectsNew.tools.TouchTracker.TouchPoint;
import net.nornefen.beautyb621c.magicEffectsNew.tools.TouchTracker.TransformInfo;
import net.nornefen.beautyb621c.magicEffectsNew.tools.TouchTracker.TransformTarget;

import java.util.ArrayList;

public class FireworkView extends View implements TransformTarget<FireworkView.StickerItem> {

	/**
	 * Index into items of the last sticker hit, or -1 when none is selected; removeSelected reads
	 * it.
	 */
	public int selectedIndex = -1;
	public ArrayList<StickerItem> items = new ArrayList<StickerItem>();
	private TouchTracker<StickerItem> gestureTracker = new TouchTracker<StickerItem>
			(this);
	private TouchTracker.TouchPoint touchPoint = new TouchTracker.TouchPoint();
	private boolean showGuides = false;
	// bit 1: rotation enabled, bit 2: independent x/y scaling
	private int flags = 1;
	private Paint guidePaint = new Paint();

	public FireworkView(Context context) {
		this(context, null);
	}

	public FireworkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FireworkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint(context);
	}

	/**
	 * Sets up the guide paint again; the constructor already does this once.
	 */
	public void setup() {
		initPaint(getContext());
	}

	private void initPaint(Context context) {
		guidePaint.setColor(Color.YELLOW);
		guidePaint.setStrokeWidth(5);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setAntiAlias(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Draws a circle around each of the first two pointers with radius r*80+50, so a touch radius
	 * of 0.5 gives a 90-pixel circle, and joins the two pointers with a line when both are down.
	 */
	private void drawGuides(Canvas canvas) {
		if (touchPoint.isActive()) {
			float[] xs = touchPoint.getXs();
			float[] ys = touchPoint.getYs();
			float[] rs = touchPoint.getRadii();
			int count = Math.min(touchPoint.getCount(), 2);
			for (int i = 0; i < count; i++) {
				canvas.drawCircle(xs[i], ys[i], rs[i] * 80 + 50, guidePaint);
			}
			if (count == 2) {
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	/**
	 * Appends a sticker and loads its drawable, which centres it unscaled, then tries the
	 * requested placement; if fitInBounds refuses that placement, the centred one stays. Returns
	 * the new sticker count.
	 */
	public int addImage(Context  context,Bitmap bitmap, float x, float y, float scaleX, float scaleY, float rotation) {

		items.add(new StickerItem(bitmap));
		int len = items.size();


		Log.e("LoAD SIZE", len + "");
		for (int i = 0; i < len; i++) {
			items.get(items.size() - 1).loadBitmap(bitmap);
			items.get(items.size() - 1).fitInBounds(x, y, scaleX, scaleY, rotation);

		}
		invalidate();
		return len;
	}

	/**
	 * Inserts the sticker at position, which must lie between 0 and the current size or ArrayList
	 * throws IndexOutOfBoundsException; only that sticker is loaded and placed. Returns the new
	 * count.
	 */
	public int insertImage(Context context, Bitmap bitmap, float x, float y, float scaleX, float scaleY, float rotation, int position) {

		items.add(position, new StickerItem(bitmap));
		int len = items.size();


		Log.e("LoAD SIZE", len + "");
		for (int i = 0; i < len; i++) {
			if (i == position) {

				items.get(i).loadBitmap(bitmap);
				items.get(i).fitInBounds(x, y, scaleX, scaleY, rotation);
			}
		}
		invalidate();
		return len;
	}

	@Override
	public StickerItem findItemAt(TouchPoint touchPoint) {
		float x = touchPoint.getX(), y = touchPoint.getY();
		for (int i = items.size() - 1; i >= 0; i--) {
			StickerItem item = items.get(i);
			if (item.contains(x, y)) {

				selectedIndex = i;
				FireworkFragment.selectedIndex = selectedIndex;

				return item;

			} else {
				selectedIndex = -1;
			}
		}
		return null;
	}

	public void clear() {
		items.clear();
	}

	@Override
	public void onDragStart(StickerItem item, TouchPoint touchPoint) {
		this.touchPoint.copyFrom(touchPoint);
		invalidate();
	}

	@Override
	public void readTransform(StickerItem item, TransformInfo info) {
		// With flags at 1, bit 2 is clear, so uniform scaling is offered from the mean of the two
		// scales (scaleX 1 and scaleY 3 give 2), and rotation is enabled.
		info.set(item.getCenterX(), item.getCenterY(),
				(flags & 2) == 0,
				(item.getScaleX() + item.getScaleY()) / 2,
				(flags & 2) != 0,
				item.getScaleX(), item.getScaleY(),
				(flags & 1) != 0,
				item.getRotation());
	}

	@Override
	public boolean applyTransform(StickerItem item, TransformInfo info,
	                              TouchPoint touchPoint) {
		this.touchPoint.copyFrom(touchPoint);
		boolean success = item.applyTransform(info);
		if (success) {
			invalidate();
		}
		return success;
	}

	/**
	 * Removes the sticker at selectedIndex and clears the selection; any exception is caught and
	 * reported with a toast. Returns how many stickers remain.
	 */
	public int removeSelected() {
		try {

			if (selectedIndex != -1) {
				items.remove(selectedIndex);
				selectedIndex = -1;
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Nothing to Delete", Toast.LENGTH_SHORT).show();
		}
		return items.size();
	}

	public int getSize() {
		return items.size();
	}

	/**
	 * Needs at least one sticker; on an empty list, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Drawable getFirstDrawable() {
		return items.get(0).getDrawable();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int len = items.size();
		Log.e("SIZE", "" + len);

		for (int i = 0; i < len; i++) {
			items.get(i).draw(canvas);
		}
		if (showGuides) {
			drawGuides(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureTracker.handleTouch(event);
	}

	/**
	 * One placed bitmap with its transform: scaleX and scaleY multiply the drawable's intrinsic
	 * size, and rotation is in radians.
	 */
	class StickerItem {

		public Drawable drawable;
		/**
		 * Original bitmap.
		 */
		private Bitmap bitmap;
		/**
		 * drawn size
		 */
		private int width, height;

		/**
		 * Transform info
		 */
		private float centerX, centerY, scaleX, scaleY, rotation;
		/**
		 * Bounding rect, recalculated every time the transform changes.
		 * Used for touch hit testing and as the drawable bounds.
		 */
		private float left, top, right, bottom;

		private int canvasWidth = 720;
		private int canvasHeight = 1280;
		private boolean fitToScreen = true;

		public StickerItem(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * Builds the box from half the intrinsic size times the scale around (x, y); width 200,
		 * scaleX 1.5 and x 360 give left 210 and right 510. The halving uses integer division
		 * before the scale is applied. The box is refused, returning false with no state change,
		 * when left exceeds 620, right is below 100, top exceeds 1180 or bottom is below 100.
		 * Rotation does not enter the box.
		 */
		private boolean fitInBounds(float x, float y, float scaleX, float scaleY,
		                            float rotation) {
			float w = width / 2 * scaleX, h = height / 2 * scaleY;

			float it = 0, il = 0, ib = 0, ir = 0;

			il = -w;
			it = -h;
			ir = w;
			ib = h;
			il += x;
			it += y;
			ir += x;
			ib += y;
			if (il > canvasWidth - 100 || ir < 100 || it > canvasHeight - 100 || ib < 100) {
				return false;
			}
			this.centerX = x;
			this.centerY = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.rotation = rotation;
			this.left = il;
			this.top = it;
			this.right = ir;
			this.bottom = ib;
			return true;
		}

		public float getRotation() {
			return this.rotation;
		}

		/**
		 * Wraps the bitmap given to the constructor and records its intrinsic size. It then
		 * centres the sticker at (360, 640) with scale 1 and no rotation, a placement the margin
		 * test cannot refuse.
		 */
		public void loadBitmap(Bitmap bitmap) {

			drawable = new BitmapDrawable(getResources(), this.bitmap);

			this.width = drawable.getIntrinsicWidth();
			this.height = drawable.getIntrinsicHeight();

			float canvasWidth = this.canvasWidth;
			float canvasHeight = this.canvasHeight;
			if (fitToScreen) {
				float scale = Math.max(canvasWidth, canvasHeight)
						/ Math.max(this.width, this.height) * 0.5f;
				scale *= 0.5 + (Math.random() * 0.5);
			} else {
				if (this.right < 100) {
					canvasWidth = this.left;
				} else if (this.left > this.canvasWidth - 100) {
					canvasWidth = this.right;
				}
				if (this.bottom > 100) {
					canvasHeight = this.top;
				} else if (this.top > this.canvasHeight - 100) {
					canvasHeight = this.bottom;
				}
			}
			fitInBounds(this.canvasWidth / 2, this.canvasHeight / 2, 1, 1, 0);
			Log.i("image", "hello");
		}

		/**
		 * Rotates about the box centre, converting radians to degrees, so π/2 turns the sticker 90
		 * degrees. The save and restore pair keeps this rotation from reaching the next sticker
		 * drawn.
		 */
		public void draw(Canvas canvas) {
			canvas.save();
			float x = (left + right) / 2;
			float y = (top + bottom) / 2;
			drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
			canvas.translate(x, y);
			canvas.rotate(rotation * 180 / (float) Math.PI);
			canvas.translate(-x, -y);
			drawable.draw(canvas);
			canvas.restore();
		}

		public boolean contains(float x, float y) {
			if (x >= left && x <= right && y >= top && y <= bottom) {
				return true;
			}
			return false;
		}

		/**
		 * With bit 2 of flags clear, the single gesture scale is used for both axes; with it set,
		 * each axis takes its own scale.
		 */
		public boolean applyTransform(TransformInfo transformInfo) {
			float sx = (flags & 2) != 0 ? transformInfo.getScaleX()
					: transformInfo.getScale();
			float sy = (flags & 2) != 0 ? transformInfo.getScaleY()
					: transformInfo.getScale();
			return fitInBounds(transformInfo.getX(), transformInfo.getY(),
					sx, sy, transformInfo.getRotation());
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}
	}
}
