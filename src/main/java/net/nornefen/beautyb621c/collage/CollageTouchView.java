/*
 * An ImageView whose image the user can drag with one finger or pinch-zoom with two. It does this
 * by rewriting the image matrix, and it clips its drawing to a rounded rectangle. Each touch event
 * copies the live image matrix into currentMatrix. Every move rebuilds the transform from
 * savedMatrix, which is snapshotted when a gesture starts, so steps do not pile up. A held press
 * fires a long click, and a quick second tap restores center crop. isMultiTouch and isZooming are
 * static, so every instance of this view shares them.
 */
package net.nornefen.beautyb621c.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CollageTouchView extends ImageView {

	/**
	 * Sets both the corner radius and an inset of half that size on each side. For example, 20
	 * gives a clip rectangle 10 px inside each edge with corners of radius 20.
	 */
	public int cornerRadius;

		public static boolean isMultiTouch = false;
		public static boolean isZooming = false;

	/**
	 * Holds the view's corners (0,0) and (width,height) after mapping through the image matrix,
	 * stored as x0, y0, x1, y1. It is refreshed in onDraw only while touchEnabled is set.
	 */
	public float[] imagePoints = new float[4];
	/**
	 * Finger distance when the second pointer went down. It is the divisor in the pinch scale, so
	 * fingers starting 100 px apart and now 150 px apart give a scale of 1.5.
	 */
	float startSpacing = 1;
	PointF startMidPoint = new PointF(); // Start point
	Matrix currentMatrix = new Matrix();
	/**
	 * Snapshot taken at ACTION_DOWN and ACTION_POINTER_DOWN; each ACTION_MOVE starts again from
	 * it.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Fixed at the two-finger midpoint when the pinch began, so zooming stays centred on where the
	 * fingers first met.
	 */
	PointF scalePivot = new PointF();
	Runnable longPressRunnable;
	Handler handler = new Handler();
	boolean isDragging = false;
	/**
	 * Starts at 0, so the first tap can never count as a double tap.
	 */
	private long lastTapTime;
	PointF lastTouchPoint = new PointF();
	/**
	 * Returned from onTouchEvent; when it is false the event is not consumed, so later events of
	 * that gesture are not delivered here.
	 */
	public boolean touchEnabled = true;
	/** Cleared when the free collage re-adds its layers; the layer's own controls are EditorItem's. */
	public boolean controlsHidden = false;
	

	/**
	 * Constructor.
	 */
	public CollageTouchView(Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Constructor.
	 */
	public CollageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Constructor.
	 */
	public CollageTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Determine the space between the first two fingers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}


	/**
	 * Calculate the mid point of the first two fingers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Path clipPath = new Path();
		float inset = cornerRadius / 2.0f;
		RectF rect = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// The clip is set before super.onDraw so the bitmap itself is drawn with rounded corners.
		canvas.clipPath(clipPath);

		super.onDraw(canvas);
		if (touchEnabled) {
			imagePoints[0] = 0;
			imagePoints[1] = 0;
			imagePoints[2] = getWidth();
			imagePoints[3] = getHeight();
			this.getImageMatrix().mapPoints(imagePoints);
		}
	}


	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		

		// ImageView applies a matrix set through setImageMatrix only in MATRIX mode, so the switch
		// is made before the matrix is read and changed.
		setScaleType(ScaleType.MATRIX);

		currentMatrix.set(getImageMatrix());

		int eventMask = event.getAction() & MotionEvent.ACTION_MASK;
		switch (eventMask) {
		case MotionEvent.ACTION_DOWN:
			isDragging = true;
			longPressRunnable = new Runnable() {

				public void run() {
					performLongClick();

				}

			};
			// A press held for 1000 ms without being cancelled triggers performLongClick. With touch
			// disabled no later event arrives to cancel it, so none is posted.
			if (touchEnabled)
				handler.postDelayed(longPressRunnable, 1000);
			lastTouchPoint.set(event.getX(), event.getY());
			savedMatrix.set(currentMatrix);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends the one-finger drag and cancels the pending long press.
			isDragging = false;
			handler.removeCallbacks(longPressRunnable);
			isMultiTouch = true;
			isZooming = true;
			startSpacing = spacing(event);
			midPoint(startMidPoint, event);
			midPoint(scalePivot, event);
			savedMatrix.set(currentMatrix);
			break;

		case MotionEvent.ACTION_MOVE:
			// The long-press is cancelled by a move of at least 4 px, either way along either axis,
			// from the last recorded touch point.
			if (Math.abs(event.getX() - lastTouchPoint.x) >= 4.0f || Math.abs(event.getY() - lastTouchPoint.y) >= 4.0f) {
				handler.removeCallbacks(longPressRunnable);
			}
			if (isZooming && isMultiTouch) {
				// Moves by how far the midpoint has shifted, then scales around the original
				// pivot, both starting from the snapshot.
				currentMatrix.set(savedMatrix);
				PointF midPoint = new PointF();
				midPoint(midPoint, event);
				currentMatrix.postTranslate(midPoint.x - startMidPoint.x, midPoint.y - startMidPoint.y);
				float newSpacing = spacing(event);
				// Finger spacing of 5 px or less is ignored, so the image is not collapsed when
				// the fingers nearly meet.
				if (newSpacing > 5f) {
					float scale = newSpacing / startSpacing;
					currentMatrix.postScale(scale, scale, scalePivot.x, scalePivot.y);
					setImageMatrix(currentMatrix);
					invalidate();
				}
			} else if (isDragging) {
				currentMatrix.set(savedMatrix);
				// The offset is measured from lastTouchPoint, which is set at ACTION_DOWN and
				// ACTION_POINTER_UP.
				currentMatrix.postTranslate(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
				setImageMatrix(currentMatrix);
				invalidate();

			}			
			break;

		case MotionEvent.ACTION_POINTER_UP:
			lastTouchPoint.set(event.getX(), event.getY());
			// Both flags are cleared, so the remaining finger neither drags nor zooms until a new
			// ACTION_DOWN.
			isDragging = false;
			isMultiTouch = false;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressRunnable);
			isZooming=false;
			invalidate();
			// A second tap within 350 ms resets the image to center crop
			if (System.currentTimeMillis() - lastTapTime < 350) {
				setScaleType(ScaleType.CENTER_CROP);
				lastTapTime = 0;
				invalidate();
			}
			lastTapTime = System.currentTimeMillis();
			break;

		default:
			break;
		}
		return touchEnabled;

	}
	

	public void setFrameId(int frameId) {
		
	}

}
