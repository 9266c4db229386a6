/*
 * Frame layout that inflates the splash editing layout and connects its CreSplashView to a small
 * square offscreen bitmap, which a preview ImageView displays. It also passes editing settings
 * through to that view. While a touch point moves, the preview becomes visible. It slides down
 * when the point enters a square of side limit at the top left, and it slides back when the point
 * is near the left edge in the bottom band; releasing the touch hides it. setImages fits the mask
 * to the screen width and centres it, then refreshes the view's matrix.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.nornefen.beautyb621c.R;

public class SplashPreviewView extends FrameLayout
{
	private CreSplashView splashView;
	private ImageView previewImageView;
	private Bitmap previewBitmap;
	private Canvas previewCanvas;
	/**
	 * Last width passed to setStrokeWidth. The overlap tests use it to widen the touch point by
	 * half a stroke.
	 */
	float strokeWidth;
	/**
	 * Replaced in init by the screen width. It is how far the slide animations travel and where
	 * the bottom band starts.
	 */
	private int viewSize = 500;
	/**
	 * True from the first move of a gesture until release.
	 */
	private boolean previewShown = false;
	/**
	 * True while the preview sits at its resting place rather than slid away; it keeps a slide
	 * from starting twice.
	 */
	private boolean previewDocked = true;
	private Context context;

	public SplashPreviewView(Context context)
	{
		super(context);
		this.context = context;
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_main_splash, this, true);
		
		// previewSize is 100 dp in pixels and is the side of the square preview bitmap that
		// CreSplashView draws into, e.g. 200 px at density 2.
		final int previewSize = SplashUtils.dpToPx(context, 100.f);
		// Screen width stands in for both sizes, so the bottom-band test assumes a square editing
		// area.
		viewSize = SplashUtils.screenWidth(this.context);
		
		previewBitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
		previewCanvas = new Canvas(previewBitmap);
		// The cast requires the inflated layout to hold a CreSplashView under this id.
		splashView = (CreSplashView) findViewById(R.id.creSplashImageView);
		// Hands over the canvas of the same bitmap that the preview ImageView displays, along with
		// its side length.
		splashView.setPreviewCanvas(previewCanvas, previewSize);
		// set default stroke width
		strokeWidth = 30;
		// These callbacks use previewImageView, which is assigned at the end of init.
		splashView.setCreSplashViewOnTouchListener(new CreSplashView.PointListener() {

			@Override
			public void onPointMoved(PointF point) {
				// Only the first move of a gesture makes the preview visible.
				if(!previewShown) {
					previewImageView.setVisibility(View.VISIBLE);
					previewShown = true;
				}
				int padding = 50;
				// At density 2, limit is 200 + 50 = 250 px.
				int limit = SplashUtils.dpToPx(context, 100.f) + padding;
				// move the preview away while the touch point is over it, bring it back near the bottom left
				if(!(point.x - strokeWidth/2 > limit) && !(point.y - strokeWidth/2 > limit)) {
					// The tests use the stroke's near edge. With strokeWidth 30 and limit 250, a
					// point at (260, 100) counts as inside, because 260 - 15 = 245 is not above
					// 250.
					if(previewDocked) {
						slideOutPreview();
						previewDocked = false;
					}
				} else if (point.x - strokeWidth/2 <= limit && 
							point.y + strokeWidth/2 >= viewSize - limit) {
					// With viewSize 1080 and limit 250, this branch needs x - 15 <= 250 and y + 15
					// >= 830. Points that match neither branch leave the preview where it is.
					if(!previewDocked) {
						slideInPreview();
						previewDocked = true;
					}
				}
			}

			@Override
			public void onPointReleased(PointF point) {
				// Cancels a slide in progress along with its held offset, hides the preview, and
				// marks it docked so the next gesture starts from rest.
				previewImageView.clearAnimation();
				previewImageView.setVisibility(View.INVISIBLE);
				previewShown = false;
				
				if(!previewDocked) {
					previewDocked = true;
				}
			}
		});
		
		previewImageView = (ImageView) findViewById(R.id.previewImageView);
		previewImageView.setImageBitmap(previewBitmap);
	}

	/**
	 * Method to slide out preview view.
	 */
	private void slideOutPreview()
	{
		if (splashView != null){
			// Moves down by viewSize minus the preview side, e.g. 1080 - 200 = 880 px at density
			// 2, over 500 ms.
			Animation slideOutAnimation = new TranslateAnimation(0, 0, 0, viewSize - SplashUtils.dpToPx(context, 100.f));
			slideOutAnimation.setDuration(500);
			// Holds the moved position after the animation ends instead of snapping back.
			slideOutAnimation.setFillAfter(true);
			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation){
								// If the finger was lifted during the slide, the preview stays
								// hidden and the splash view is redrawn.
								if (!previewShown){
									previewImageView.setVisibility(View.INVISIBLE);
									splashView.invalidate();
								}
						}
			});
			previewImageView.startAnimation(slideOutAnimation);
		}
	}

	/**
	 * Method to slide in preview view.
	 */
	private void slideInPreview(){
		if (splashView != null){
			// The reverse of slideOutPreview: it starts at the slid-out offset and ends at no
			// offset.
			Animation slideInAnimation = new TranslateAnimation(0, 0, viewSize - SplashUtils.dpToPx(context, 100.f), 0);
			slideInAnimation.setDuration(500);
			slideInAnimation.setFillAfter(true);
			slideInAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Same as on slide-out, except that this layout is invalidated instead of the
					// splash view.
					if (!previewShown){
						previewImageView.setVisibility(View.INVISIBLE);
						invalidate();
					}
				}
			});
			
			
			previewImageView.startAnimation(slideInAnimation);
		}
	}

	public void applySplash(){
		splashView.toggleBackgroundMode();
	}

	public void setImages(Bitmap bmpSrc, Bitmap bmpMask){
		// The current image is cleared first; if the mask is null or recycled, clearing is all
		// that happens.
		splashView.setImageBitmap(null);
		if (bmpMask != null && !bmpMask.isRecycled()){

			splashView.setBitmaps(bmpSrc, bmpMask);

			// Both branches compute screen width divided by the mask's longer side, so small masks
			// are enlarged and large ones reduced. For example, a 540x360 mask on a 1080 screen
			// gives a scale of 2.0. A mask whose longer side equals the screen width, with the
			// other side not larger, keeps 1 and never calls setDefaultScale.
			float drawingScale = 1.f;
			float screenSize = SplashUtils.screenWidth(context);

			// Calculate adaptive scaling based on image size
			if (bmpMask.getWidth() < screenSize && bmpMask.getHeight() < screenSize) {
				drawingScale = screenSize / (bmpMask.getWidth() > bmpMask.getHeight() ?
						bmpMask.getWidth() : bmpMask.getHeight());
				splashView.setDefaultScale(drawingScale);
			} else if (bmpMask.getWidth() > screenSize || bmpMask.getHeight() > screenSize){
				drawingScale = screenSize / (bmpMask.getWidth() > bmpMask.getHeight() ?
						bmpMask.getWidth() : bmpMask.getHeight());
				splashView.setDefaultScale(drawingScale);
			}

			// Calculate offsets to center the image on the screen
			float xTrans = (screenSize - bmpMask.getWidth()) / 2.0f * drawingScale;
			float yTrans = (screenSize - bmpMask.getHeight()) / 2.0f * drawingScale;

			// Provide translation offsets for centered position of the image
			splashView.setTranslation(xTrans, yTrans);

			splashView.refreshMatrix();
		}

	}

	/**
	 * Modes 1 and 2 are passed as they are to CreSplashView.setBackgroundMode.
	 */
	public void setBackgroundModeOne(){
		if (splashView != null)
			splashView.setBackgroundMode(1);
	}
	public void setBackgroundModeTwo(){
		if (splashView != null)
			splashView.setBackgroundMode(2);
	}

	/**
	 * Return splash bitmap result.
	 */
	public Bitmap getResultBitmap(){
		// Returns null when there is no splash view.
		if (splashView != null)
			return splashView.getResultBitmap();

		return null;
	}

	public void setChanged(boolean isChanged){
		if (splashView != null)
			splashView.setChanged(isChanged);
	}

	public void setColorSplashColor(int colorSplashColor){
		// The color is applied through the splash view's setBackgroundColor.
		if (splashView != null)
			splashView.setBackgroundColor(colorSplashColor);
	}

	public void setControlEnableListener(CreSplashView.StateListener controlEnableListener){
		if (splashView != null)
			splashView.setControlEnableListener(controlEnableListener);
	}

	public void setMoveMode(boolean isMove){
		if (splashView != null)
			splashView.setMoveMode(isMove);
	}

	public void setPaintBrushStyle(int brushStyle){
		if (splashView != null)
			splashView.setPaintBrushStyle(brushStyle);
	}

	public void setReverse(boolean isReverse){
		splashView.setReverse(isReverse);
	}

	public void setStrokeWidth(int strokeWidth){
		if (splashView != null){
			splashView.setStrokeWidth(strokeWidth);
			// Stored only when the view exists, so the overlap tests in onPointMoved use the same
			// width as the brush.
			this.strokeWidth = strokeWidth;
		}
	}
}
