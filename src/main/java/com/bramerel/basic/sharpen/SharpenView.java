/*
 * Shows a photo whose sharpness the user adjusts with a seek bar, and saves the result.
 * setSourceImage blurs a copy of the photo with a RenderScript intrinsic at radius 5 and derives a
 * sharpened version from the blurred and original pixels. It shows the two in separate image
 * views, and the seek bar then only changes the sharpened view's opacity. ResizeTask records the
 * container's measured size and fits the container to the photo's proportions. The apply button
 * hands a snapshot of the container to the hosting BasicActivity.
 */
package com.bramerel.basic.sharpen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smartblur.effects.Filters;
import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;

public class SharpenView extends FrameLayout {

    private Activity activity;
    private RelativeLayout container;
    private ImageView sharpImage, blurImage;
    private final Context context;
    /**
     * setSourceImage fills these with separate copies; only the blurred and sharpened ones are
     * displayed.
     */
    private Bitmap originalBitmap, blurredBitmap, sharpenedBitmap;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Horizontal pixel offset of the value label from the seek bar's left edge, recomputed on
     * every progress change.
     */
    private int seekOffset;

    public SharpenView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_sharpen, this, true);
        this.context = context;
        this.activity = (Activity) context;
        this.initViews();
    }

    private int dpToPx(float dp, Context context) {
        // Converts using densityDpi over 160 and truncates, so 16 dp is 48 px at 480 dpi and 42 px
        // at 420 dpi.
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return (int) px;
    }

    private Bitmap applySharpen(Bitmap blurred, Bitmap original) {
        // Both bitmaps are read in full as packed ARGB ints, with a row stride equal to the width.
        int[] allpixelsBlur = new int[blurred.getHeight() * blurred.getWidth()];
        blurred.getPixels(allpixelsBlur, 0, blurred.getWidth(), 0, 0, blurred.getWidth(), blurred.getHeight());

        int[] allpixelsSharp = new int[original.getHeight() * original.getWidth()];
        original.getPixels(allpixelsSharp, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        // Filters.applySharpening combines the two arrays. Its result becomes a new ARGB_8888
        // bitmap sized like the original, so it must hold at least width times height values.
        allpixelsSharp = Filters.applySharpening(allpixelsBlur, allpixelsSharp);
        Bitmap sharpened = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        sharpened.setPixels(allpixelsSharp, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        return sharpened;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        container = findViewById(IdRes.rl_parent);
        sharpImage = findViewById(IdRes.iv_sharp);
        blurImage = findViewById(IdRes.iv_blur);
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        TextView txtSeek = findViewById(IdRes.txt_seek);
        SeekBar seekBar = findViewById(IdRes.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress bar appears on any change and is hidden only when a drag ends.
                progressBar.setVisibility(VISIBLE);
                // The label shows progress shifted down by 100, so progress 100 reads as 0.
                txtSeek.setText(progress - 100 + "");
                // keep the value label above the seek bar thumb
                seekOffset = (seekBar.getWidth() - dpToPx(16, context) - seekBar.getThumbOffset() * 2) * progress / seekBar.getMax();
                txtSeek.setX(seekBar.getX() + seekOffset + seekBar.getThumbOffset() / 2);
                // Opacity of the sharpened view rises linearly: 0 at progress 0, 0.5 at 100 and 1
                // at 200. No pixels are recomputed.
                sharpImage.setAlpha(progress / 200f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressBar.setVisibility(INVISIBLE);
            }
        });
        ImageView ivApply = findViewById(IdRes.iv_apply);
        ivApply.setOnClickListener(v -> {
            ((BasicActivity) context).setBitmap(captureBitmap());
        });
    }

    private Bitmap getBitmap() {
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap bitmap = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public Bitmap blurBitmap(Bitmap image, int radius, Context context) {
        // outputBitmap is created from finalBitmap and then receives the blurred pixels through
        // tmpOut.
        Bitmap finalBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
        Bitmap outputBitmap = Bitmap.createBitmap(finalBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 treats each pixel as four 8-bit channels, matching ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, finalBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // A radius below 1 is raised to 1; setSourceImage passes 5.
        theIntrinsic.setRadius(radius < 1 ? 1 : radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // forEach writes the blur into tmpOut, which is then copied back into outputBitmap.
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }

    /**
     * Only resizes the container; the image views keep their bitmaps, unlike resizeTo in the
     * overlay tool.
     */
    public void resizeTo(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
    }

    public void setSourceImage(Bitmap image) {
        // After a first measurement, the container gets back its full measured size so the next
        // measurement is not the size fitted to the previous photo.
        if (measuredHeight != 0 || measuredWidth != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = measuredWidth;
            params.height = measuredHeight;
            container.setLayoutParams(params);
        }
        // Blurring and sharpening run synchronously on the calling thread before ResizeTask
        // starts. Each step gets its own copies, so originalBitmap and blurredBitmap stay as they
        // are.
        originalBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        blurredBitmap = blurBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), 5, context);
        sharpenedBitmap = applySharpen(blurredBitmap.copy(Bitmap.Config.ARGB_8888, true), originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
        sharpImage.setImageBitmap(sharpenedBitmap);
        blurImage.setImageBitmap(blurredBitmap);
        final ResizeTask task = new ResizeTask(container, originalBitmap.getWidth(), originalBitmap.getHeight());
        task.execute();
    }

    public boolean isReady() {
        return true;
    }

    // scales the destination size so that it fits inside the current size, keeping its aspect ratio
    public int[] computeFitSize(float currWidth, float currHeight, float destWidth, float destHeight) {
        // Gives the destination scaled by min(currWidth/destWidth, currHeight/destHeight). For
        // example, current 1000x1000 and destination 4000x3000 give ratios 0.75 and 0.667, a scale
        // of 0.25 and a result of 1000x750.
        int[] data = new int[2];
        float horRatio = (destWidth - currWidth) / destWidth;
        float verRatio = (destHeight - currHeight) / destHeight;

        float ratios;

        if (horRatio > verRatio)
            ratios = horRatio;
        else
            ratios = verRatio;

        ratios = -1 * ratios + 1;

        float fitHeight = destHeight * ratios;
        float fitWidth = destWidth * ratios;

        data[0] = (int) (fitWidth);
        data[1] = (int) (fitHeight);
        return data;
    }

    public Bitmap captureBitmap() {
        // isReady always returns true, so capture goes straight to the drawing-cache snapshot.
        isReady();
        return getBitmap();
    }

    /**
     * Reports a handled click without running any click listener, unlike the View default.
     */
    @Override
    public boolean callOnClick() {
        return true;
    }

    /**
     * Does no background work: its callbacks show a dialog, register a one-shot measurement of the
     * container and then fit the container to the photo's size on the main thread.
     */
    class ResizeTask extends AsyncTask<Void, Void, Void> {

        RelativeLayout container;
        int width, height;
        private ProgressDialog progressDialog = new ProgressDialog(activity);

        public ResizeTask(RelativeLayout container, int width, int height) {
            this.container = container;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Uses whatever measured size the fields hold when this runs.
            int[] dims = SharpenView.this.computeFitSize(measuredWidth, measuredHeight, width, height);
            SharpenView.this.resizeTo(dims[0], dims[1]);
            if (this.progressDialog.isShowing())
                this.progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            // remember the container's measured size once it has been laid out
            container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener makes the size get recorded once per task, and
                    // returning true lets the draw go ahead.
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    measuredWidth = container.getMeasuredWidth();
                    measuredHeight = container.getMeasuredHeight();
                    return true;
                }
            });
        }
    }
}
