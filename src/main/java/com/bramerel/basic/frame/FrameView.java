/*
 * Frame editor that lays a selectable frame image over a scaled copy of the user's picture and
 * captures the combined container. A horizontal RecyclerView backed by FrameAdapter reports picks
 * to onFrameSelected, which sets the overlay. setSourceBitmap resets the container to the last
 * measured size, copies the source and starts FrameResizeTask. That task records the container's
 * measured size on the next pre-draw into frameWidth and frameHeight. Its onPostExecute then fits
 * the source into that size and calls setFrameSize to resize the container and the user image
 * together. Apply snapshots the container through its drawing cache and passes it to the hosting
 * BasicActivity.
 */
package com.bramerel.basic.frame;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.frame2.FrameAdapter;

public class FrameView extends FrameLayout implements FrameAdapter.FrameSelectListener {
	private final Context context;

	private Activity activity;
	/**
	 * Last measured container size, 0 until the first pre-draw; setSourceBitmap uses it to restore
	 * the container before measuring again.
	 */
	private int frameWidth;
	private int frameHeight;

	private RelativeLayout container;
	private RecyclerView frameList;
	private ImageView userImage;
	private ImageView frameImage;
	private Bitmap sourceBitmap;

	public FrameView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(LayoutRes.b_layout_frame, this, true);
		this.context = context;
		// The context must be an Activity, since the progress dialog in FrameResizeTask is built
		// on it.
		this.activity = (Activity) this.context;
		bindViews();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindViews() {
		ProgressBar progressBar = findViewById(IdRes.progress_bar);
		container = findViewById(IdRes.rl_parent);
		userImage = findViewById(IdRes.iv_user);
		frameImage = findViewById(IdRes.iv_frame);
		frameList = findViewById(IdRes.rv_frame);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		frameList.setLayoutManager(layoutManager);
		// This view is the adapter's selection listener, receiving picks through onFrameSelected.
		frameList.setAdapter(new FrameAdapter(context, this));

		ImageView applyButton = findViewById(IdRes.iv_apply);
		// Casts the context to BasicActivity, so the view must be hosted by one.
		applyButton.setOnClickListener(view -> ((BasicActivity) context).setBitmap(captureBitmap()));
	}

	private Bitmap getBitmap() {

		// Enables and builds the cache, then copies the cached bitmap before disabling it, so the
		// returned bitmap does not depend on the view's cache.
		container.setDrawingCacheEnabled(true);
		container.buildDrawingCache();
		Bitmap bitmap = container.getDrawingCache();
		Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		container.setDrawingCacheEnabled(false);
		return b;
	}

	public void setFrameSize(int width, int height) {
		// Assumes the container's parent is a RelativeLayout, otherwise this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		container.setLayoutParams(layoutParams);
		// Scales the source to exactly the new container size; a width or height of 0 makes
		// createScaledBitmap throw IllegalArgumentException.
		userImage.setImageBitmap(Bitmap.createScaledBitmap(sourceBitmap, width, height, true));
	}

	@Override
	public void onFrameSelected(int position, Bitmap bitmap) {
		frameImage.setImageBitmap(bitmap);
	}

	public void setSourceBitmap(Bitmap source) {
		// setFrameSize shrinks the container to the last fit, so this first restores it to its
		// measured size. Example: after an earlier image measured 1080x900, the container returns
		// to 1080x900 before the new image is fitted. With no measurement yet (both 0), the layout
		// is left untouched.
		if ((frameWidth != 0 || frameHeight != 0)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
			layoutParams.width = frameWidth;
			layoutParams.height = frameHeight;
			container.setLayoutParams(layoutParams);
		}
		// Mutable ARGB_8888 copy, whose dimensions drive the resize and which setFrameSize scales.
		sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		new FrameResizeTask(container, sourceBitmap.getWidth(), sourceBitmap.getHeight()).execute();
	}

	public boolean isReady() {
		return true;
	}

	// Scales the source size by the smaller of the two size ratios
	public int[] computeFitSize(float containerWidth, float containerHeight, float sourceWidth, float sourceHeight) {
		// Example: container 1080x1080, source 3000x4000 gives 0.64 and 0.73; the larger, 0.73,
		// leaves factor 0.27, so the result is [810, 1080].
		int[] coverSize = new int[2];

		float widthScale = (sourceWidth - containerWidth) / sourceWidth;
		float heightScale = (sourceHeight - containerHeight) / sourceHeight;

		widthScale = widthScale > heightScale ? widthScale : heightScale;
		widthScale = (-1) * widthScale + 1;

		coverSize[1] = (int) (sourceHeight * widthScale);
		coverSize[0] = (int) (sourceWidth * widthScale);

		return coverSize;
	}

	public Bitmap captureBitmap() {
		// isReady always returns true, so capture proceeds directly to the drawing-cache snapshot.
		isReady();
		return getBitmap();
	}

	@Override
	public boolean callOnClick() {
		return true;
	}

	class FrameResizeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the same container passed from setSourceBitmap and shadows the outer field.
		 */
		RelativeLayout container;
		int width;
		int height;
		private ProgressDialog dialog;

		public FrameResizeTask(RelativeLayout container, int width, int height) {
			this.container = container;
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
			// Reads the outer frameWidth and frameHeight stored by the pre-draw listener; index 0
			// of the result is the width and index 1 is the height.
			int coverSize[] = computeFitSize(frameWidth, frameHeight, width, height);
			setFrameSize(coverSize[0], coverSize[1]);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();

			container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removes itself so the size is recorded once, and returns true so the frame
					// is still drawn.
					container.getViewTreeObserver().removeOnPreDrawListener(this);
					frameWidth = container.getMeasuredWidth();
					frameHeight = container.getMeasuredHeight();
					return true;
				}
			});
		}
	}

}
