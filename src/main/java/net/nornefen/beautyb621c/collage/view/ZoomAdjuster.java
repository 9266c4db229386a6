/*
 * An ImageView that draws the collage items kept in CollageHistory.items and lets a finger move,
 * edge-resize, evenly scale, rotate, flip or delete the last-added item. setImage adds a new item
 * as a 300-pixel square centred in the view and makes it current. onDraw paints every item at its
 * own angle, then the dashed outline, edge dots and four icons around the current item;
 * calcSelectionRect places those icons and stores their rectangles in fields. onTouch reads those
 * rectangles and touchArea, which is set only at the end of a non-empty draw, so a draw has to
 * come before touches. editState 0 means editing is active; lifting the finger sets it to 2 and
 * starts a one-second timer that hides the outline.
 */
package net.nornefen.beautyb621c.collage.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageHistory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ZoomAdjuster extends ImageView implements View.OnTouchListener {

	/**
	 * Bit mask from hitTest, kept from ACTION_DOWN for the ACTION_MOVE events that follow; 1 means
	 * nothing was hit and 32 means inside the box.
	 */
	private int hitMode;
	/**
	 * Written at the end of onTouch after each handled down or move, so dragSelection gets the
	 * change since the previous event, not since the first touch.
	 */
	private float downX, downY;
	/**
	 * View corners (0,0) and (width,height) mapped through the image matrix, refreshed on every
	 * onDraw.
	 */
	public float[] mappedPoints = new float[4];
	/**
	 * Static, so every instance shares it; it is false while a second finger is down, and onDraw
	 * then skips the item bitmaps.
	 */
	static boolean drawEnabled = true;
	PointF pinchStartMidpoint = new PointF();
	PointF pinchMidpoint = new PointF();
	boolean pointerDown =false;
	boolean twoPointers=false;
	CollageItem currentItem;
	/**
	 * Copied from the image matrix on each touch; a two-finger move rebuilds it from startMatrix
	 * plus the shift of the pinch midpoint.
	 */
	Matrix currentMatrix = new Matrix();
	Matrix startMatrix = new Matrix();
	/**
	 * 0 while the current item is being edited, 2 after the finger lifts; setImage and a new touch
	 * inside touchArea set it back to 0.
	 */
	int editState=0;
	private Paint outerHandlePaint;
	private Paint innerHandlePaint;
	/**
	 * Never changed in this class, so it stays identity and mapRect leaves item bounds in view
	 * pixels.
	 */
	private Matrix displayMatrix = new Matrix();
	RectF baseRect = null;
	public boolean isEmpty = true;
	Bitmap currentBitmap;
	Bitmap flipIcon, rotateIcon, deleteIcon, resizeIcon;
	/**
	 * Given preScale(-1,1) in the constructor, so applying it mirrors a bitmap left to right.
	 */
	Matrix flipMatrix = new Matrix();
	Rect flipRect, deleteRect;
	Rect touchArea;
	boolean isRotating = false;
	boolean rotationInitialized = false;
	boolean isResizing = false;
	float rotationDegree;PointF lastRotatePoint, lastResizePoint;
	private Paint outlinePaint;
	Rect rotateRect, resizeRect,selectionRect;
	/**
	 * Set by the delayed task posted on ACTION_UP; while true, onDraw skips the outline, dots and
	 * icons.
	 */
	public boolean isLongPressed = false;
	Handler handler;
	Runnable longPressTask;
	boolean needsMatrixInit = true;
	Paint borderPaint;
	public ZoomAdjuster(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		lastRotatePoint = new PointF();
		lastResizePoint = new PointF();
		borderPaint  = new Paint();
		innerHandlePaint = new Paint();
		outerHandlePaint = new Paint();
		outlinePaint = new Paint();
		outerHandlePaint.setColor(Color.BLACK);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		// With a 12-on, 24-off pattern and phase 18, the black dashes fall at 18 to 30 while the
		// white border dashes (phase 0) fall at 0 to 12, so the two alternate with 6-pixel gaps.
		outlinePaint.setPathEffect(new DashPathEffect(new float[]{12, 24}, 18));
		outlinePaint.setStrokeWidth(6);
		innerHandlePaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setPathEffect(new DashPathEffect(new float[]{12, 24}, 0));
		borderPaint.setStrokeWidth(3);
		currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			flipMatrix.preScale(-1,1);
			Bitmap flippedBitmap = Bitmap.createBitmap(currentBitmap,0,0,currentBitmap.getWidth(),currentBitmap.getHeight(),flipMatrix, false);
		flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.flip_new);
			deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cross_new);
			rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_new);
			resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize_new);
	
		setOnTouchListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// A blank 1240 by 1240 image gives FIT_CENTER something to fit, so the image matrix that
		// onDraw maps the view corners through is not empty.
		Bitmap bmp = Bitmap.createBitmap(1240, 1240, Bitmap.Config.ARGB_8888);
		setImageBitmap(bmp);
		setScaleType(ScaleType.FIT_CENTER);


		}

	/**
	 * Averages the first two pointers, so the event must carry at least two of them.
	 */
	private void midpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * Straight-line distance between the first two pointers, e.g. (0,0) and (3,4) give 5.
	 */
	private float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * The side of the box the finger is on decides which axis counts and with what sign, so
	 * dragging clockwise around the box raises the angle. The sides are tested in the order top,
	 * left, right, bottom, and a finger inside the box changes nothing. For a box 300 wide the
	 * factor is 90/300 + 0.05 = 0.35, so moving 10 px to the right above the box adds 3.5 degrees.
	 */
	private float updateRotation(MotionEvent event){
		float factorX = 90.0f/currentItem.getBounds().width() + 0.05f;
		float factorY = 90.0f/currentItem.getBounds().height() + 0.05f;
		if(event.getY()<=(currentItem.getBounds().top)){
			rotationDegree = rotationDegree+(factorX*(event.getX() - lastRotatePoint.x));
		}
		else if(event.getX()<=(currentItem.getBounds().left)){
			rotationDegree = rotationDegree+(factorY*(lastRotatePoint.y - event.getY()));
		}
		else if(event.getX()>=(currentItem.getBounds().right)){
			rotationDegree = rotationDegree+(factorY*(event.getY() - lastRotatePoint.y));
		}
		else if(event.getY()>=(currentItem.getBounds().bottom)){
			rotationDegree = rotationDegree+(factorX*(lastRotatePoint.x - event.getX()));
		}
		// Stored so that the next call measures only the new movement.
		lastRotatePoint.x = event.getX();
		lastRotatePoint.y = event.getY();
		// The first call after construction discards the delta it just added, so the first
		// rotation starts from 0 degrees.
		if(!rotationInitialized){
			rotationDegree = 0;
			rotationInitialized = true;
		}
		return rotationDegree;
	}

	/**
	 * Returns the current item's box in view pixels, or baseRect while the history is empty, and
	 * as a side effect places the four icon rectangles at a third of their bitmap size, 10 px
	 * outside the corners: flip at top right, delete at bottom left, rotate at bottom right,
	 * resize at top left.
	 */
	private Rect calcSelectionRect() {
		RectF selectionF;
		
		if(CollageHistory.items.size() > 0){
			selectionF = new RectF(currentItem.getBounds().left, currentItem.getBounds().top, currentItem.getBounds().right, currentItem.getBounds().bottom);
		}else
			selectionF = new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
		
		displayMatrix.mapRect(selectionF);
		Rect selection = new Rect(Math.round(selectionF.left), Math.round(selectionF.top), Math.round(selectionF.right), Math.round(selectionF.bottom));
		flipRect = new Rect(selection.right,
				selection.top - flipIcon.getWidth()/3 - 10,
				selection.right + flipIcon.getWidth()/3 + 10,
				selection.top - 10);

		deleteRect = new Rect(selection.left - deleteIcon.getWidth()/3,
				selection.bottom + 10,
				selection.left,
				selection.bottom + deleteIcon.getHeight()/3 + 10);

		rotateRect = new Rect(selection.right,
				selection.bottom + 10,
				selection.right + rotateIcon.getWidth()/3,
				selection.bottom + rotateIcon.getHeight()/3 + 10);

		resizeRect = new Rect(selection.left - resizeIcon.getWidth()/3,
				selection.top - resizeIcon.getWidth()/3 - 10,
				selection.left,
				selection.top - 10);
		Rect touchArea = new Rect(selection.right - 70,
				selection.bottom + 10,
				selection.right - 10,
				selection.bottom + 70);
		return selection;
	}

	/**
	 * Same layout as calcSelectionRect, but for any given item; it overwrites the icon rectangle
	 * fields too, which is why onDraw calls calcSelectionRect again after its loop.
	 */
	private Rect calcItemRect(CollageItem item) {
		RectF selectionF;
		selectionF = new RectF(item.getBounds().left, item.getBounds().top, item.getBounds().right, item.getBounds().bottom);

		displayMatrix.mapRect(selectionF);
		Rect selection = new Rect(Math.round(selectionF.left), Math.round(selectionF.top), Math.round(selectionF.right), Math.round(selectionF.bottom));
		flipRect = new Rect(selection.right,
				selection.top - flipIcon.getWidth()/3 - 10,
				selection.right + flipIcon.getWidth()/3 + 10,
				selection.top - 10);

		deleteRect = new Rect(selection.left - deleteIcon.getWidth()/3,
				selection.bottom + 10,
				selection.left,
				selection.bottom + deleteIcon.getHeight()/3 + 10);

		rotateRect = new Rect(selection.right,
				selection.bottom + 10,
				selection.right + rotateIcon.getWidth()/3,
				selection.bottom + rotateIcon.getHeight()/3 + 10);

		resizeRect = new Rect(selection.left - resizeIcon.getWidth()/3,
				selection.top - resizeIcon.getWidth()/3 - 10,
				selection.left,
				selection.top - 10);
		Rect touchArea = new Rect(selection.right - 70,
				selection.bottom + 10,
				selection.right - 10,
				selection.bottom + 70);
		return selection;
	}


	/**
	 * Each edge midpoint gets a black radius-15 circle under a white radius-10 circle, which shows
	 * as a 5-pixel ring; the icon rectangles must already be set by calcSelectionRect.
	 */
	private void drawHandles(Canvas canvas) {

		int xMiddle = selectionRect.left + (selectionRect.right - selectionRect.left) / 2;
		int yMiddle = selectionRect.top + (selectionRect.bottom - selectionRect.top) / 2;

		canvas.drawCircle(selectionRect.left, yMiddle, 15, outerHandlePaint);
		canvas.drawCircle(selectionRect.left, yMiddle, 10, innerHandlePaint);
		canvas.drawCircle(xMiddle, selectionRect.top, 15, outerHandlePaint);
		canvas.drawCircle(xMiddle, selectionRect.top, 10, innerHandlePaint);
		canvas.drawCircle(selectionRect.right, yMiddle, 15, outerHandlePaint);
		canvas.drawCircle(selectionRect.right, yMiddle, 10, innerHandlePaint);
		canvas.drawCircle(xMiddle, selectionRect.bottom, 15, outerHandlePaint);
		canvas.drawCircle(xMiddle, selectionRect.bottom, 10,innerHandlePaint);
		canvas.drawBitmap(flipIcon, null, flipRect, borderPaint);
		canvas.drawBitmap(deleteIcon, null, deleteRect, borderPaint);
		canvas.drawBitmap(rotateIcon, null, rotateRect, borderPaint);
		canvas.drawBitmap(resizeIcon, null, resizeRect, borderPaint);

	}

	/**
	 * Gets signed deltas from dragSelection. A vertical change is applied only when x is exactly
	 * 0: top moves by -y if the top bit 8 is set, else bottom moves by y. inset(-x, 0) then widens
	 * both sides by x, so a positive x grows the width by 2x.
	 */
	private void resizeSelection(int mode, float x, float y) {


		Log.d("dx", ""+x);
		Log.d("dy", ""+y);
		RectF r = null;

		if(editState == 0)
			r = new RectF(currentItem.getBounds());


		if(x == 0){
			if((mode & 8) == 8){
				r.top = r.top + (-y);
			}else
				r.bottom = r.bottom + y;
		}


		r.inset(-x, 0);

		// Keeps each side at least 25 by growing it evenly; a width of 20 is widened by 2.5 on
		// each side to 25.
		if (r.width() < 25) {
			r.inset(-(25 - r.width()) / 2, 0);
		}

		if (r.height() < 25) {
			r.inset(0, -(25 - r.height()) / 2);
		}

		if(editState == 0){
			currentItem.getBounds().set(r);
			selectionRect = calcSelectionRect();
		}
		invalidate();
	}
	
	/**
	 * The ratio of item bounds to the on-screen box turns finger pixels into bounds units; with
	 * the identity displayMatrix it is 1.
	 */
	private void dragSelection(int mode, float dx, float dy) {
		Rect r = null;
		
		if(editState == 0){
			r = calcSelectionRect();

		}

		if(mode == 32) {// Special "drag" handle.

			float cx,cy;
			
			if(editState == 0){
				cx = (currentItem.getBounds().width()/(float)r.width())*dx;
				cy = (currentItem.getBounds().height()/(float)r.height())*dy; 
			
			moveSelectionBy(cx,cy);
			}

		} else{

			// Horizontal movement counts only when the left (2) or right (4) bit is set, and
			// vertical movement only when the top (8) or bottom (16) bit is set.
			if ((mode & (4 + 2)) == 0)
				dx = 0;
			if ((mode & (16 + 8)) == 0)
				dy = 0;


			float factorX,factorY;
		
		if(editState == 0){
			factorX = ((currentItem.getBounds().width()/(float)r.width())*dx);
			factorY = ((currentItem.getBounds().height()/(float)r.height())*dy);
		
		}else
			factorX = factorY = 0;

		// Flipping the sign for the left and top edges means dragging the left edge to the right
		// or the top edge down shrinks the box from that side.
		resizeSelection(mode,((mode & 2) != 0 ? -1 : 1) * factorX,((mode & 8) == 0 ? 1 : -1) * factorY);
		}
	}

	/**
	 * Returns the stored hitMode unchanged, whatever the point.
	 */
	private int pickHandle(float x, float y) {
		return hitMode;
		
	}

	/**
	 * The single amount dx moves all four edges inward, so a positive value shrinks both axes by
	 * 2*dx and a negative one grows them.
	 */
	private void scaleSelection(float dx, float dy) {
		float lx = dx;
		float ly = dx;

		RectF r = new RectF(currentItem.getBounds());
		// Once either side is under 100, only growing is accepted; a box 90 wide given dx = -5
		// becomes 100 wide.
		if(r.left + 50 > r.right - 50 || r.top + 50 > r.bottom - 50){
			if(lx < 0){
				r.left += lx;
				r.top += ly;
				r.right -= lx;
				r.bottom -= ly;

				currentItem.getBounds().set(r);
				selectionRect = calcSelectionRect();
			}
		}else{
			r.left += lx;
			r.top += ly;
			r.right -= lx;
			r.bottom -= ly;

			currentItem.getBounds().set(r);
			selectionRect = calcSelectionRect();
		}
		invalidate();
	}

	/**
	 * @param x The x-coordinate of the point being tested for a hit.
	 * @param y The y-coordinate of the point being tested for a hit.
	 * @return A constant indicating what would be affected by a selection at
	 *         the given coordinate.
	 */
	public int hitTest(float x, float y) {
		// Before classifying the point, a touch on the flip or delete icon acts on the items at
		// once.
		int result; // The edge(s) touched by the
		// selection rectangle

		if(flipRect.contains((int)x, (int)y)){
			Log.d("abcd", "flip");
			// Both branches mirror the current pixels with flipMatrix and only the flag differs,
			// so two taps bring back the first orientation.
			if(currentItem.isFlipped()){
				currentItem.setBitmap(Bitmap.createBitmap(currentItem.getBitmap(), 0, 0, currentItem.getBitmap().getWidth(), currentItem.getBitmap().getHeight(), flipMatrix, false));
				currentItem.setFlipped(false);
			}else{
				currentItem.setBitmap(Bitmap.createBitmap(currentItem.getBitmap(), 0, 0, currentItem.getBitmap().getWidth(), currentItem.getBitmap().getHeight(), flipMatrix, false));
				currentItem.setFlipped(true);
			}
			invalidate();
		}

		if(deleteRect.contains((int)x, (int)y)){
			Log.d("check", "cross");
			// Removes the last item and steps the index back; the new last item becomes current,
			// and an empty list sets isEmpty.
			CollageHistory.items.remove(CollageHistory.items.size() - 1);
			CollageHistory.index--;
			if(CollageHistory.items.size() > 0){
				currentItem = CollageHistory.items.get(CollageHistory.items.size() - 1);
			}
			if(CollageHistory.items.size() == 0)
				isEmpty = true;
			// Recomputed so the icons follow the new current item, or baseRect when none are left.
			selectionRect = calcSelectionRect();
			invalidate();
		}


		Rect r = null;
		if(editState == 0)
			r = calcSelectionRect();

		// this controls the size of the hit box
		final float yHit = 20;
		// A touch within 20 px of an edge counts as touching it.
		final float xHit = 20;

		// Rectangle: add whichever edges are touched.
		// Bit 1 is always set; 2 = left, 4 = right, 8 = top, 16 = bottom, 32 = inside

		boolean yFuzzyHit = y >= r.top - yHit && y < r.bottom + yHit;
		boolean xFuzzyHit = x >= r.left - xHit && x < r.right + xHit;
		// For a box from 100 to 400 on both axes, (105,250) gives 3 (left edge), (395,105) gives
		// 1|4|8 = 13 (right and top), and (250,250) gives 1.
		result = (Math.abs(r.left - x) < xHit) && yFuzzyHit ? 3
				: 1;

		result |= (Math.abs(r.right - x) < xHit) && yFuzzyHit ? 4 : 0;

		result |= (Math.abs(r.top - y) < yHit) && xFuzzyHit ? 8 : 0;

		result |= (Math.abs(r.bottom - y) < yHit) && xFuzzyHit ? 16
				: 0;


		// 32 replaces 1 only for a point inside the box, so a result of 1 always means a miss.
		if(result == 1 && r.contains((int)x, (int)y)){
			result = 32;
		}

		if(editState == 0){
			if (flipRect.contains((int)x, (int)y)) {
				Log.d("abcd", "flptrue");

			}
		}
		return result;
	}


	/**
	 * With withBg, the launcher image is stretched to the bitmap's size, and the bitmap is then
	 * drawn over it with SRC_IN, which keeps the bitmap's pixels only where that background has
	 * alpha.
	 */
	public void setImage(Bitmap bitmap, boolean withBg) {
		if(withBg){
			Bitmap tempOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			Canvas tempCanvas = new Canvas(tempOverlay);
			Matrix matrix= new Matrix();
			tempCanvas.drawBitmap(backBitmap, null, new Rect(0, 0, bitmap.getWidth(),  bitmap.getHeight()), null);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			tempCanvas.drawBitmap(bitmap,matrix,paint);
			currentBitmap = tempOverlay;
			Bitmap flippedBitmap = Bitmap.createBitmap(currentBitmap,0,0,currentBitmap.getWidth(),currentBitmap.getHeight(),flipMatrix, false);
		}
		else {
			currentBitmap = bitmap;
			Bitmap flippedBitmap = Bitmap.createBitmap(currentBitmap,0,0,currentBitmap.getWidth(),currentBitmap.getHeight(),flipMatrix, false);
		}

			isEmpty = false;
			// A 300 by 300 square centred on the view's current size; before layout the size is 0,
			// so it sits around (0,0).
			baseRect = new RectF(getWidth()/2 - 150, getHeight()/2 - 150,getWidth()/2 + 150,getHeight()/2 + 150);
			selectionRect = calcSelectionRect();
			currentItem = new CollageItem(currentBitmap, baseRect, 0, true, false);
			// Inserted at position CollageHistory.index, not simply appended, and the index then
			// moves past it.
			CollageHistory.items.add(CollageHistory.index ,currentItem);
			CollageHistory.index++;
			editState = 0;

			// Undoes a hide that already fired, or cancels a pending one, so the outline shows for
			// the new item.
			if(isLongPressed)
				isLongPressed = false;
			else if(handler != null)
				handler.removeCallbacks(longPressTask);
		selectionRect = calcSelectionRect();
			invalidate();

	}

	
	void moveSelectionBy(float dx, float dy) {
		Rect invalRect = null;
		
		if(editState == 0)
			invalRect = new Rect(selectionRect);

		// Modify the rectangle.
		if(editState == 0){
			// Moves the bounds themselves; with the identity displayMatrix the box moves by the
			// same number of pixels.
			currentItem.getBounds().offset(dx, dy);
			selectionRect = calcSelectionRect();
		invalRect.union(selectionRect);
		invalRect.inset(-10, -10);
		}
		invalidate();
	}

	protected float getCenterX() {

		return currentItem.getBounds().centerX();
	}

	protected float getCenterY() {

		return currentItem.getBounds().centerY();
		}

	protected int getRadius() {
		// Half the width of the current item's bounds.
		return (int)((currentItem.getBounds().right -currentItem.getBounds().left)/2);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mappedPoints[0] = 0;
		mappedPoints[1] = 0;
		mappedPoints[2] = getWidth();
		mappedPoints[3] = getHeight();
		if (needsMatrixInit) {

			Matrix m = getImageMatrix();
			needsMatrixInit = false;
		}
 
		Matrix m = getImageMatrix();
 
		// Fills mappedPoints on every draw, before the empty check, so they stay current even with
		// nothing to show.
		m.mapPoints(mappedPoints);
		if(isEmpty)
			return;
		for(int i=0; i<CollageHistory.items.size(); i++){
			canvas.save();
			CollageItem item = CollageHistory.items.get(i);
			if(i != CollageHistory.items.size() - 1)
				selectionRect = calcItemRect(item);
			else
				selectionRect = calcSelectionRect();

			// Each item turns about the centre of its on-screen box, and save/restore keeps one
			// item's angle from affecting the next.
			canvas.rotate(item.getRotation(), selectionRect.exactCenterX(), selectionRect.exactCenterY());
			if(drawEnabled){

				if(item.isFlipped()){
					Bitmap bitmap = item.getBitmap();
					// The bitmap is drawn 40 px inside the bounds on each side, so a 300 square
					// shows a 220 square image; flipped and unflipped items draw the same way
					// because the mirroring is already in the pixels.
					RectF imageRect = new RectF(item.getBounds().left + 40, item.getBounds().top + 40, item.getBounds().right - 40, item.getBounds().bottom - 40);
					canvas.drawBitmap(bitmap, null, imageRect, borderPaint);
				}
				else{
					if(!item.isFlipped()){
						Bitmap bitmap = item.getBitmap();
						RectF imageRect = new RectF(item.getBounds().left + 40, item.getBounds().top + 40, item.getBounds().right - 40, item.getBounds().bottom - 40);
						canvas.drawBitmap(bitmap, null, imageRect, borderPaint);
					}
				}

			}
			canvas.restore();

		}

		// Recomputed so the icon rectangles refer to the current item, whatever the loop left in
		// them.
		selectionRect = calcSelectionRect();

		if(!isLongPressed){
			if(CollageHistory.items.size() >= 1){
				if(drawEnabled){	
					// The outline is drawn without the item's rotation, in bounds coordinates.
					canvas.drawRect(currentItem.getBounds(), borderPaint);
					canvas.drawRect(currentItem.getBounds(), outlinePaint);
					drawHandles(canvas);
				}
			}
		}

		// Spans from the delete icon's left to 20 px past the rotate icon and from the flip icon's
		// top to the rotate icon's bottom, covering the box and all four icons.
		touchArea = new Rect(deleteRect.left,flipRect.top,rotateRect.right + 20,rotateRect.bottom);
	}
  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Switching to MATRIX on every touch stops the view from refitting the image.
		setScaleType(ScaleType.MATRIX);
		currentMatrix.set(getImageMatrix());
		float x = event.getX();
		float left = mappedPoints[0];
		float right = mappedPoints[2];
		float spotCenterX = mappedPoints[0];
		float viewCenterX = getWidth() / 2;
		float y = event.getY();
		float top = mappedPoints[1];
		float bottom = mappedPoints[3];
		float spotCenterY = mappedPoints[1];
		float viewCenterY = getHeight() / 2;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			if(!drawEnabled)
				drawEnabled = true;

			if(!isEmpty){
				// A touch outside touchArea is consumed without starting any edit.
				if(touchArea.contains((int)event.getX(), (int)event.getY())){
					Log.d("check", "Face");
					editState = 0;
					if(isLongPressed)
						isLongPressed = false;
					else if(handler != null)
						handler.removeCallbacks(longPressTask);
					invalidate();
					if(rotateRect.contains((int)event.getX(), (int)event.getY())){
						isRotating = true;
						// A rotation goes on from the angle of the item it turns.
						rotationDegree = CollageHistory.items.get(CollageHistory.items.size() - 1).getRotation();
						Log.d("check", "onDown");
						lastRotatePoint.x = event.getX();
						lastRotatePoint.y = event.getY(); 
						return true;
					} else if(resizeRect.contains((int)event.getX(), (int)event.getY())){
						isResizing = true;
						lastResizePoint.x = event.getX();
						lastResizePoint.y = event.getY();
						return true;
					} else{
						pickHandle(event.getX(), event.getY());
						// A miss returns without recording downX and downY; a hit falls through to
						// the break so the down point is stored.
						int hit = hitTest(event.getX(), event.getY());
						if (hit != 1) {
							hitMode = hit;
						
						} else {
							return true;
						}
					}
				}
				else{
					return true;
				}
			}
			else{
			return true;}
			break;
		case MotionEvent.ACTION_MOVE:
			// Two-finger move: rebuilds currentMatrix from startMatrix and shifts it by how far
			// the pinch midpoint moved.
			if(pointerDown && twoPointers ){
				currentMatrix.set(startMatrix);

				PointF nowMidpoint = new PointF();
				midpoint(nowMidpoint, event);
				currentMatrix.postTranslate(nowMidpoint.x - pinchStartMidpoint.x, nowMidpoint.y - pinchStartMidpoint.y);

				pointerDistance(event);
				return true;
			}else if(!isEmpty && editState == 0){
					if (isRotating) {
						Log.d("check", "onMove");
						rotationDegree = updateRotation(event);
						CollageHistory.items.get(CollageHistory.items.size() - 1).setRotation(rotationDegree);
						Log.d("check", "Degree="+rotationDegree);
						invalidate();
					}  else if (isResizing) {
						scaleSelection(event.getX() - lastResizePoint.x, event.getY() - lastResizePoint.y);
					} else {
						Log.d("abcd", "handleMotion");
						dragSelection(hitMode, x - downX, y - downY);
					}
					// Updated after every edit move so scaleSelection gets only the step since the
					// previous event; moving from 200 to 205 shrinks each edge by 5.
					lastResizePoint.x = event.getX();
					lastResizePoint.y = event.getY();
			}else{
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			twoPointers = true;
			pointerDown =true;
			// Hides the item bitmaps until ACTION_POINTER_UP turns drawing back on.
			drawEnabled = false;
			pointerDistance(event);
			midpoint(pinchStartMidpoint, event);
			midpoint(pinchMidpoint, event);
			startMatrix.set(currentMatrix);
			invalidate();
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			twoPointers = false;
			drawEnabled = true;
			invalidate();
			return true;

		case MotionEvent.ACTION_UP:
			pointerDown = false;
			// Only an active edit is ended: the flags reset, hitMode returns to 1, and after 1000
			// ms the outline and icons are hidden until a new touch inside touchArea or a new
			// image brings them back.
			if(editState == 0){
				Log.d("check", "Up-Face");
				hitMode = 1;
				editState = 2;
				isRotating = false;
				isResizing = false;
				handler = new Handler();
				longPressTask = new Runnable() {
					@Override
					public void run() {
						isLongPressed = true;
						invalidate();
					}
				};
				handler.postDelayed(longPressTask, 1000);
			}
			invalidate();
			return true;

		default:
			return true;
		}

		// Reached only by a down that hit the box or an edge and by a handled single-finger move.
		downX = event.getX();
		downY = event.getY();
		return true;
	}
	public void setBitmap(Bitmap bitmap) {
		// Clears the current image matrix before the new bitmap is set.
		getImageMatrix().reset();
		setImageBitmap(bitmap);
	}
}
