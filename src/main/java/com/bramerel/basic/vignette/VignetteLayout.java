/*
 * Hosts a vignette editor: it inflates its layout, ties a seek bar to the vignette intensity and
 * sizes the image container so the source bitmap fits inside it. setSourceBitmap copies the bitmap
 * and runs PrepareTask, whose onPreExecute shows a dialog and records the container's measured
 * size on its next pre-draw pass. Its onPostExecute fits the bitmap into that size and calls
 * setImageSize, which resizes the container, loads the bitmap and resets the seek bar. The apply
 * button renders the container through its drawing cache and hands the result to the activity.
 */
package com.bramerel.basic.vignette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.tl.vi.v.ViV;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class VignetteLayout extends FrameLayout {
    private final Context context;
    private RelativeLayout container;
    private ViV vignetteView;
    private SeekBar seekBar;
    private TextView seekText;
    private Bitmap sourceBitmap;
    private int targetWidth;
    private int targetHeight;
    private int thumbPosition;
    private Activity activity;

    /**
     * Does no background work; the task only orders its pre- and post-execute steps on the UI
     * thread around the dialog.
     */
    class PrepareTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout container;
        int bitmapWidth;
        int bitmapHeight;
        private ProgressDialog dialog;

        public PrepareTask(RelativeLayout container, int width, int height) {
            this.bitmapWidth = width;
            this.bitmapHeight = height;
            this.container = container;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // targetWidth and targetHeight are the outer fields written by the pre-draw listener,
            // not this task's own sizes.
            int[] fitSize = computeFitSize(targetWidth, targetHeight, bitmapWidth, bitmapHeight);
            setImageSize(fitSize[0], fitSize[1]);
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
                    // Removing itself on the first call makes the listener record the container
                    // size once per task rather than on every frame.
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    targetWidth = container.getMeasuredWidth();
                    targetHeight = container.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    public VignetteLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.b_layout_vignette, this, true);
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException; the apply
        // button further needs a BasicActivity.
        this.activity = (Activity) context;
        initViews();
    }

    private int dpToPx(float dp, Context context) {
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        // densityDpi divided by 160 is the density factor, so 16 dp at 480 dpi gives 48 px; the
        // fraction is truncated, not rounded.
        return (int) (dp * (dpi / 160f));
    }

    // Then, initialize method is called after constructors

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        container = findViewById(IdRes.rl_parent);
        vignetteView = findViewById(IdRes.vignetteView);
        vignetteView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        final ProgressBar progressBar = findViewById(IdRes.progress_bar);

        seekText = findViewById(IdRes.txt_seek);

        seekBar = findViewById(IdRes.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressBar.setVisibility(RelativeLayout.INVISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressBar.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown and applied shifted down by 100, so progress 150 shows 50 and
                // sets intensity 50.
                seekText.setText(progress - 100 + "");
                // Maps progress onto the usable track, which is the width less 16 dp and two thumb
                // offsets; multiplying before the integer division keeps precision, since progress
                // / max alone would truncate to zero.
                thumbPosition = progress * (seekBar.getWidth() - dpToPx(16, context) - 2 * seekBar.getThumbOffset())
                        / seekBar.getMax();
                seekText.setX(seekBar.getX() + thumbPosition
                        + seekBar.getThumbOffset() / 2);

                vignetteView.setVignetteIntensity(progress - 100);
            }
        });

        ImageView btnApply = findViewById(IdRes.iv_apply);
        btnApply.setOnClickListener(view -> {
            Bitmap bitmap = captureResult();
            ((BasicActivity) context).setBitmap(bitmap);
        });
    }

    private Bitmap getBitmap() {
        // Edit mode is switched off before the cache is built, so the capture is taken in that
        // mode.
        vignetteView.setEditMode(false);
        Bitmap mainBitmap;
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        // The copy keeps the pixels after the drawing cache is disabled on the next line, which
        // releases the cache.
        mainBitmap = container.getDrawingCache().copy(
                Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return mainBitmap;
    }

    public void setImageSize(int width, int height) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container
                .getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);

        // The rect matches the new container size, so the vignette is laid out over exactly the
        // displayed image.
        RectF rect = new RectF(0, 0, width, height);
        vignetteView.setRect(rect);
        vignetteView.setImageBitmap(sourceBitmap);
        vignetteView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Resets to progress 150, the value that shows as 50, and sets the label to match because
        // the listener's label update is not relied on here.
        seekBar.setProgress(150);
        seekText.setText("50");

        // Same thumb formula as in onProgressChanged, with the progress fixed at 150.
        thumbPosition = (seekBar.getWidth() - dpToPx(16, context) - 2 * seekBar.getThumbOffset())
                * 150 / seekBar.getMax();
        seekText.setX(seekBar.getX() + thumbPosition + seekBar.getThumbOffset() / 2);

        seekText.setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
    }


    public void setSourceBitmap(Bitmap data) {

        // Once a size has been measured, the container is widened back to it, undoing the shrink
        // from an earlier setImageSize, so the next fit uses the full area.
        if (targetWidth != 0 || targetHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container
                    .getLayoutParams();
            params.width = targetWidth;
            params.height = targetHeight;
            container.setLayoutParams(params);
        }

        // The working copy is mutable ARGB_8888, so the caller's bitmap is never drawn on.
        sourceBitmap = data.copy(Bitmap.Config.ARGB_8888, true);


        new PrepareTask(container, sourceBitmap.getWidth(),
                sourceBitmap.getHeight()).execute();
    }


    public boolean canApply() {
        // Returns true unconditionally, so captureResult never returns null.
        return true;
    }

    /**
     * Scales (bitmapWidth, bitmapHeight) uniformly so it fits inside (boxWidth, boxHeight). It
     * takes the larger relative overflow of the two axes and uses one minus it as the scale. For
     * example, a 2000x1000 bitmap in a 1000x800 box gives overflows 0.5 and 0.2, a scale of 0.5,
     * and 1000x500. A smaller bitmap gets scaled up to touch the box. bitmapWidth and bitmapHeight
     * must be non-zero.
     */
    public int[] computeFitSize(float boxWidth, float boxHeight, float bitmapWidth, float bitmapHeight) {
        int[] output = new int[2];

        float widthRatio = (bitmapWidth - boxWidth) / bitmapWidth;
        float heightRatio = (bitmapHeight - boxHeight) / bitmapHeight;

        float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;

        // One minus the larger overflow equals the smaller of box over bitmap per axis; a 500x400
        // bitmap in a 1000x800 box has overflows of -1 and -1, giving a scale of 2 and 1000x800.
        ratio = -1f * ratio + 1;

        float newHeight = bitmapHeight * ratio;
        float newWidth = bitmapWidth * ratio;

        // Sizes are truncated toward zero, so the result can be one pixel short of the box.
        output[0] = (int) newWidth;
        output[1] = (int) newHeight;

        return output;
    }

    public Bitmap captureResult() {
        if (canApply()) {
            return getBitmap();
        }
        return null;
    }

    @Override
    public boolean callOnClick() {
        return true; // dummy
    }

}
