/*
 * Base for views that draw themselves. The constructor prepares one smoothing Paint and a SRC_IN
 * transfer mode for subclasses. Each onDraw stores the current size and bounds, then hands the
 * canvas to the subclass's drawContent.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractDrawView extends View
{
	protected Paint paint;
	protected int viewHeight = 0;
	protected Rect bounds = new Rect();
	protected PorterDuffXfermode xfermode;
	protected int viewWidth = 0;

	public AbstractDrawView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		// Kept for subclasses to use; SRC_IN keeps source pixels only where the destination
		// already has content.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		setupPaint();
	}

	private void setupPaint()
	{
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Clears the will-not-draw flag so that onDraw is called for this view.
		setWillNotDraw(false);
	}

	public abstract void drawContent(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas)
	{
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Size is read again on every draw, so drawContent always sees bounds that match the
		// current layout, e.g. 0,0,1080,1080.
		bounds.set(0, 0, this.viewWidth, this.viewHeight);
		drawContent(canvas);
	}
}
