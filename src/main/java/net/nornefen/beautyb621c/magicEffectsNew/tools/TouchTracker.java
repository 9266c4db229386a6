package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Multi-touch controller: one finger drags the item under it, two fingers also scale and rotate
 * it. The host view finds, reads and moves its items through TransformTarget; the new transform
 * is always worked out from the item's transform at the start of the gesture, so a move the
 * target refuses does not build up.
 */
public class TouchTracker<T> {

	/**
	 * The view whose items are moved.
	 */
	public interface TransformTarget<T> {
		/**
		 * The item under the first finger, or null when there is none.
		 */
		T findItemAt(TouchPoint touchPoint);

		/**
		 * Called with the item when a drag starts and with null when all fingers are lifted.
		 */
		void onDragStart(T item, TouchPoint touchPoint);

		/**
		 * Fills info with the item's current transform.
		 */
		void readTransform(T item, TransformInfo info);

		/**
		 * Moves the item to info; returns false when the item refuses it.
		 */
		boolean applyTransform(T item, TransformInfo info, TouchPoint touchPoint);
	}

	/**
	 * Position, scale and rotation (radians) of an item, with flags telling which of them the
	 * gesture may change.
	 */
	public static class TransformInfo {
		/**
		 * TouchTracker reads these fields directly; the getters are for the target.
		 */
		private float x, y, scale, scaleX, scaleY, rotation;
		private boolean updateScale, updateScaleXY, updateRotation;

		public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
		                float scaleX, float scaleY, boolean updateRotation, float rotation) {
			this.x = x;
			this.y = y;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateRotation = updateRotation;
			this.rotation = rotation;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getRotation() {
			return rotation;
		}
	}

	/**
	 * The fingers of one touch event: positions, touch sizes (0..1) and whether any is down.
	 */
	public static class TouchPoint {
		private static final int MAX_POINTERS = 10;
		private float[] xs = new float[MAX_POINTERS];
		private float[] ys = new float[MAX_POINTERS];
		private float[] radii = new float[MAX_POINTERS];
		private int count;
		private boolean active;

		void read(MotionEvent event) {
			int action = event.getActionMasked();
			// Pointers past the tenth are ignored, so the fixed-size arrays are never overrun.
			count = Math.min(event.getPointerCount(), MAX_POINTERS);
			for (int i = 0; i < count; i++) {
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
				radii[i] = event.getSize(i);
			}
			// ACTION_POINTER_UP leaves active true, because at least one finger is still down.
			active = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void copyFrom(TouchPoint other) {
			count = other.count;
			active = other.active;
			// All slots are copied, not only the first count, so slots past count are copied as
			// well.
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
			System.arraycopy(other.radii, 0, radii, 0, MAX_POINTERS);
		}

		public boolean isActive() {
			return active;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getRadii() {
			return radii;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Centre of the fingers down (the first two at most).
		 */
		public float getX() {
			return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		float getSpan() {
			return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
		}

		float getSpanX() {
			return count > 1 ? Math.abs(xs[1] - xs[0]) : 0;
		}

		float getSpanY() {
			return count > 1 ? Math.abs(ys[1] - ys[0]) : 0;
		}

		float getAngle() {
			return count > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
		}
	}

	/**
	 * Spans shorter than this (px) are too unsteady to scale or rotate by.
	 */
	private static final float MIN_SPAN = 30;

	/**
	 * First and second finger of the last event and the angle between them (radians).
	 */
	public PointF firstPoint = new PointF();
	public PointF secondPoint = new PointF();
	public float angle;

	private final TransformTarget<T> target;
	private final TouchPoint current = new TouchPoint();
	private final TouchPoint start = new TouchPoint();
	private final TransformInfo startInfo = new TransformInfo();
	private final TransformInfo info = new TransformInfo();
	private T item;

	public TouchTracker(TransformTarget<T> target) {
		this.target = target;
	}

	/**
	 * Feeds one touch event; returns true, as the gesture is always consumed.
	 */
	public boolean handleTouch(MotionEvent event) {
		current.read(event);
		// firstPoint is updated on every event. secondPoint is updated only while two fingers are
		// down; otherwise it keeps its last value.
		firstPoint.set(current.xs[0], current.ys[0]);
		if (current.count > 1) {
			secondPoint.set(current.xs[1], current.ys[1]);
		}
		angle = current.getAngle();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				item = target.findItemAt(current);
				if (item != null) {
					target.onDragStart(item, current);
					// readTransform runs after onDragStart, so the start transform includes
					// anything onDragStart changed.
					anchor();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (item != null) {
					// A second finger moves the centre from one finger to the midpoint of two.
					// Re-anchoring keeps that jump from moving the item.
					anchor();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (item != null) {
					// The lifted finger is dropped so the remaining one keeps dragging.
					dropPointer(event.getActionIndex());
					// The centre jumps back to a single finger here, so the gesture is anchored
					// again.
					anchor();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (item != null) {
					move();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				item = null;
				// onDragStart(null) is called on every up or cancel, even when no item was being
				// dragged.
				target.onDragStart(null, current);
				break;
		}
		return true;
	}

	/**
	 * Starts measuring the gesture again from the item's transform and the fingers as they are.
	 */
	private void anchor() {
		target.readTransform(item, startInfo);
		start.copyFrom(current);
	}

	private void dropPointer(int index) {
		// Example: with count 3 and index 0, fingers 1 and 2 shift to slots 0 and 1, and count
		// becomes 2.
		for (int i = index; i < current.count - 1; i++) {
			current.xs[i] = current.xs[i + 1];
			current.ys[i] = current.ys[i + 1];
			current.radii[i] = current.radii[i + 1];
		}
		current.count--;
	}

	private void move() {
		// The item follows the shift of the finger centre since the anchor. A centre moving from
		// (100,100) to (130,90) moves the item by (30,-10).
		float x = startInfo.x + current.getX() - start.getX();
		float y = startInfo.y + current.getY() - start.getY();
		float scale = startInfo.scale;
		float scaleX = startInfo.scaleX;
		float scaleY = startInfo.scaleY;
		float rotation = startInfo.rotation;
		// Scale and rotation change only while two fingers are down both at the anchor and now.
		if (current.count > 1 && start.count > 1) {
			// Only what the target allowed in readTransform is changed.
			if (startInfo.updateScale && start.getSpan() >= MIN_SPAN && current.getSpan() >= MIN_SPAN) {
				// Example: a span of 100px at the anchor and 150px now gives 1.5 times the start
				// scale.
				scale = startInfo.scale * current.getSpan() / start.getSpan();
			}
			// The horizontal and vertical spans are checked on their own, so a near-vertical pinch
			// changes scaleY and leaves scaleX alone.
			if (startInfo.updateScaleXY && start.getSpanX() >= MIN_SPAN && current.getSpanX() >= MIN_SPAN) {
				scaleX = startInfo.scaleX * current.getSpanX() / start.getSpanX();
			}
			if (startInfo.updateScaleXY && start.getSpanY() >= MIN_SPAN && current.getSpanY() >= MIN_SPAN) {
				scaleY = startInfo.scaleY * current.getSpanY() / start.getSpanY();
			}
			if (startInfo.updateRotation) {
				// The angles come from atan2 (-π..π). Crossing ±π jumps the value by 2π, which is
				// a full turn and looks the same.
				rotation = startInfo.rotation + current.getAngle() - start.getAngle();
			}
		}
		info.set(x, y, startInfo.updateScale, scale, startInfo.updateScaleXY, scaleX, scaleY,
				startInfo.updateRotation, rotation);
		// The result is ignored. The next move starts again from startInfo, so a refused move does
		// not build up.
		target.applyTransform(item, info, current);
	}
}
