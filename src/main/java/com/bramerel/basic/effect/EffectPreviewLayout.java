/*
 * Shows an effect preview over a user photo: one ImageView holds the photo, and a second above it
 * holds the selected effect result, with its alpha set from a 0–100 intensity SeekBar.
 * setSourceBitmap copies the photo into both views and the effect list, then starts a
 * LayoutSizeTask that resizes the container to the photo's aspect ratio inside the measured box.
 * EffectAdapter calls onEffectSelected with each result or to open the intensity panel; the
 * panel's apply commits the SeekBar value, while cross or callOnClick restores it. The apply icon
 * snapshots the container for BasicActivity.
 */
package com.bramerel.basic.effect;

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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.effect2.EffectAdapter;

public class EffectPreviewLayout extends FrameLayout implements EffectAdapter.OnEffectSelectedListener {
    private RecyclerView effectList;
    private RelativeLayout container;
    private ImageView userImage, effectImage;
    private EffectAdapter effectAdapter;
    private Bitmap baseBitmap;
    private View seekPanel;
    private SeekBar seekBar;
    private TextView seekValueText;
    /**
     * Committed intensity; the SeekBar may move away from it while the panel is open, and
     * callOnClick resets to it.
     */
    private int intensity = 100;
    private int thumbX;

    private final Context context;
    private Activity activity;
    /**
     * Measured container size, recorded by the pre-draw listener in LayoutSizeTask; 0 until the
     * first measurement.
     */
    private int targetWidth, targetHeight;

    public EffectPreviewLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_effect, this, true);
        this.context = context;
        this.activity = (Activity) context;

        initViews();
    }

    private int dpToPx(float dp, Context context){
        // densityDpi / 160 gives the scale factor; e.g. 16 dp at 480 dpi is 16 * 3 = 48 px,
        // truncated to an int.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * density);
    }

    private void setIntensity(int intense){
        effectImage.setAlpha(intense / 100f);
        seekBar.setProgress(intense);
        seekValueText.setText(intense + "");
        // Places the value label over the thumb: track width minus 16 dp and both thumb offsets,
        // scaled by intense/max; e.g. width 600, padding 48, offset 20, max 100 at 50 gives (600 -
        // 48 - 40) * 50 / 100 = 256.
        thumbX = (seekBar.getWidth() - dpToPx(16, context) - seekBar.getThumbOffset() * 2) * intense / seekBar.getMax();
        seekValueText.setX(seekBar.getX() + thumbX + seekBar.getThumbOffset() / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        container = findViewById(IdRes.rl_parent);
        userImage = findViewById(IdRes.iv_user);
        effectImage = findViewById(IdRes.iv_effect);
        seekValueText = findViewById(IdRes.txt_seek);
        seekPanel = findViewById(IdRes.cl_seek);
        seekBar = findViewById(IdRes.seekBar);
        effectList = findViewById(IdRes.rv_effect);
        effectList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(effectAdapter = new EffectAdapter(context, this));

        ImageView applyImage = findViewById(IdRes.iv_apply);
        // context must be a BasicActivity here, otherwise the cast throws ClassCastException.
        applyImage.setOnClickListener((View v) -> {
            ((BasicActivity)context).setBitmap(getResultBitmap());
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekValueText.setText(progress + "");
                thumbX = (seekBar.getWidth() - dpToPx(16, context) - seekBar.getThumbOffset() * 2) * progress / seekBar.getMax();
                seekValueText.setX(seekBar.getX() + thumbX + seekBar.getThumbOffset() / 2);

                // Only the overlay's opacity changes; intensity itself is updated solely by the
                // panel's apply button.
                effectImage.setAlpha(progress / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageView cross = findViewById(IdRes.iv_seek_cross);
        ImageView apply = findViewById(IdRes.iv_seek_apply);
        cross.setOnClickListener((View v) -> {
            // Reuses callOnClick, which hides the panel and rolls the SeekBar back to the
            // committed intensity.
            callOnClick();
        });
        apply.setOnClickListener((View v) -> {
            seekPanel.setVisibility(INVISIBLE);
            intensity = seekBar.getProgress();
        });
    }

    private Bitmap getBitmap() {
        container.setDrawingCacheEnabled(true);
        // Renders the container, and so both stacked images with the overlay's current alpha, into
        // the drawing cache; the copy is taken before the cache is disabled, since disabling it
        // releases the cached bitmap.
        container.buildDrawingCache();
        Bitmap finalBitmap;
        finalBitmap = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return finalBitmap;
    }

    public void setContainerSize(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.width = width;
        lp.height = height;
        container.setLayoutParams(lp);
    }

    @Override
    public void onEffectSelected(int position, Bitmap effectBitmap, boolean filterLoaded) {
        if (!filterLoaded) {
            effectImage.setImageBitmap(effectBitmap);
            // A new effect starts fully opaque, and setIntensity syncs the alpha, SeekBar and
            // label to 100.
            intensity = 100;
            setIntensity(intensity);
        } else {
            // With filterLoaded true no new bitmap is set; the tap opens the intensity panel, for
            // every position but 0.
            if (position == 0) return;
            seekPanel.setVisibility(VISIBLE);
        }
    }

    class LayoutSizeTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout layout;
        int bitmapWidth, bitmapHeight;
        private ProgressDialog progressDialog;

        public LayoutSizeTask(RelativeLayout layout, int width, int height) {
            this.layout = layout;
            this.bitmapWidth = width;
            this.bitmapHeight = height;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after an empty background step, fitting the bitmap's aspect
            // ratio into the recorded target box.
            int[] sizes = computeFitSize(targetWidth, targetHeight, bitmapWidth, bitmapHeight);
            setContainerSize(sizes[0], sizes[1]);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Records the measured size of the layout before it is first drawn
            layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on its first call, so the size is recorded once per task.
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);

                    targetWidth = layout.getMeasuredWidth();
                    targetHeight = layout.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    public void setSourceBitmap(Bitmap bmp) {
        // Restores the full measured box before a new image, since an earlier fit may have shrunk
        // the container.
        if (targetWidth != 0 || targetHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            container.setLayoutParams(layoutParams);
        }

        // Each consumer gets its own mutable ARGB_8888 copy, so changes to one bitmap do not reach
        // the others.
        baseBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        userImage.setImageBitmap(baseBitmap);
        effectImage.setImageBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888,true));

        if (effectAdapter != null) {
            effectAdapter.setSourceBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
        }

        new LayoutSizeTask(container, baseBitmap.getWidth(), baseBitmap.getHeight()).execute();
    }

    public boolean canApply() {
        return true;
    }

    // Scales (targetW, targetH) by min(srcW / targetW, srcH / targetH)
    public int[] computeFitSize(float srcW, float srcH, float targetW, float targetH) {
        // Example: box 1000x800, image 2000x1000: ratios are 0.5 and 0.2; the larger, 0.5, gives
        // scale 0.5, i.e. 1000x500.
        float widthRatio = (targetW - srcW) / targetW;
        float heightRatio = (targetH - srcH) / targetH;

        float minRatio = widthRatio > heightRatio ? widthRatio : heightRatio;
        // 1 - max(1 - a, 1 - b) equals min(a, b), the smaller of the two box-to-bitmap ratios.
        float ratio = -1 * minRatio + 1;
        return new int[]{(int) (targetW * ratio), (int) (targetH * ratio)};
    }

    public Bitmap getResultBitmap() {
        canApply();
        return getBitmap();
    }

    @Override
    public boolean callOnClick() {
        // Returns false when this call only closed the open intensity panel and reverted the
        // preview, true when nothing was open.
        if (seekPanel.getVisibility() == VISIBLE) {
            seekPanel.setVisibility(INVISIBLE);
            setIntensity(intensity);
            return false;
        }
        return true;
    }
}
