/*
 * Crop screen that shows an image in a focus view and sizes the crop region to fit that image
 * inside the region's measured size. setImage keeps a mutable copy and gives the focus view a
 * second copy along with the progress bar, then starts FocusResizeTask. The task's onPreExecute
 * shows a dialog and registers a one-shot pre-draw listener that stores the region's measured size
 * in viewWidth and viewHeight. onPostExecute fits the bitmap size into those fields, resizes
 * cropView and dismisses the dialog. The radial and linear buttons switch the focus view's mode
 * and highlight, and apply hands the focus view's final bitmap to the hosting BasicActivity.
 */
package com.bramerel.basic.focus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.tl.fo.v.FoV;

public class FocusCropView extends FrameLayout {
	private final Context context;

	private ProgressBar progressBar;
	private View cropView;
	private Bitmap bitmap;
	private FoV focusView;

	private Activity activity;
	/**
	 * Written by the pre-draw listener in FocusResizeTask and read in its onPostExecute; 0 until a
	 * measurement has been taken.
	 */
	private int viewWidth;
	private int viewHeight;

	public FocusCropView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(LayoutRes.b_layout_focus, this, true);
		this.context = context;
		// The context must be an Activity; the progress dialog in FocusResizeTask is built on it.
		this.activity = (Activity) this.context;
		bindViews();
	}

	/**
	 * isReadyToCrop always returns true; the result is the focus view's final bitmap.
	 */
	private Bitmap cropImage() {
		isReadyToCrop();
		return getBitmap();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindViews() {
		progressBar = findViewById(IdRes.progress_bar);
		RelativeLayout rootLayout = findViewById(IdRes.rl_parent);
		cropView = findViewById(IdRes.rl_vision);
		focusView = findViewById(IdRes.focusView);

		ImageView applyButton = findViewById(IdRes.iv_apply);
		View radialFocusBtn = findViewById(IdRes.cl_radialFocus);
		View linearFocusBtn = findViewById(IdRes.cl_linearFocus);

		// Casts the context to BasicActivity, so the view must be hosted by one.
		applyButton.setOnClickListener(v -> ((BasicActivity) context).setBitmap(cropImage()));

		radialFocusBtn.setOnClickListener(v -> {
			findViewById(IdRes.iv_radial_bg).setVisibility(VISIBLE);
			findViewById(IdRes.iv_linear_bg).setVisibility(INVISIBLE);
			focusView.setCircle(true);
		});
		linearFocusBtn.setOnClickListener(v -> {
			findViewById(IdRes.iv_radial_bg).setVisibility(INVISIBLE);
			findViewById(IdRes.iv_linear_bg).setVisibility(VISIBLE);
			focusView.setRect(true);
		});
	}

	private Bitmap getBitmap() {
		return focusView.getFinalBitmap();
	}

	public void setCropSize(int width, int height) {
		// Assumes cropView's parent is a RelativeLayout, otherwise this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		cropView.setLayoutParams(layoutParams);
	}

	public void setImage(Bitmap bitmap) {
		// this.bitmap's dimensions drive the resize, while the focus view receives its own
		// separate mutable copy.
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		focusView.setSource(this.bitmap.copy(Bitmap.Config.ARGB_8888, true), progressBar);

		new FocusResizeTask(cropView, this.bitmap.getWidth(), this.bitmap.getHeight()).execute();
	}

	public boolean isReadyToCrop() {
		return true;
	}

	// Scales the source size by the smaller of the two size ratios
	public int[] computeFitSize(float containerWidth, float containerHeight, float sourceWidth, float sourceHeight) {
		int[] coverSize = new int[2];

		// Example: container 1000x800, source 2000x1000 gives 0.5 and 0.2; the larger, 0.5,
		// becomes factor 0.5, so the result is [1000, 500], which fits inside. A 0x0 container
		// gives factor 0 and [0, 0]; a zero source side divides by zero in float, giving infinity
		// or NaN rather than throwing.
		float widthScale = (sourceWidth - containerWidth) / sourceWidth;
		float heightScale = (sourceHeight - containerHeight) / sourceHeight;

		widthScale = widthScale > heightScale ? widthScale : heightScale;
		widthScale = (-1) * widthScale + 1;

		coverSize[1] = (int) (sourceHeight * widthScale);
		coverSize[0] = (int) (sourceWidth * widthScale);

		return coverSize;
	}

	@Override
	public boolean callOnClick() {
		return true;
	}

	/**
	 * doInBackground does nothing, so the task only sequences onPreExecute and onPostExecute on
	 * the UI thread.
	 */
	class FocusResizeTask extends AsyncTask<Void, Void, Void> {
		View target;
		int width;
		int height;
		private ProgressDialog dialog;

		public FocusResizeTask(View target, int width, int height) {
			this.target = target;
			this.width = width;
			this.height = height;
			this.dialog = new ProgressDialog(activity);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Index 0 of the result is the width and index 1 is the height.
			int[] coverSize = computeFitSize(viewWidth, viewHeight, width, height);
			setCropSize(coverSize[0], coverSize[1]);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();

			target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removes itself so the size is stored once, and returns true so the frame is
					// still drawn.
					target.getViewTreeObserver().removeOnPreDrawListener(this);
					viewWidth = target.getMeasuredWidth();
					viewHeight = target.getMeasuredHeight();
					return true;
				}
			});
		}
	}
}
