/*
 * Lets the user pick one of nine color adjustments from a horizontal list and set its level with a
 * seek bar, previewing the result live on adjustImage. The seek bar's progress minus 100 is the
 * level, stored in adjustValues at the index of the open tool. The whole filter is rebuilt from
 * all nine levels on every change. Cancelling restores the level saved when the tool opened, while
 * confirming keeps it and marks the tool in the adapter. loadImage shows a copy of the bitmap and
 * runs PreviewSizeTask to fit the container to the image's aspect ratio. The apply button captures
 * the container as a bitmap for the host activity.
 */
package com.bramerel.basic.adjust.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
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
import com.bramerel.basic.adjust.AdjustToolAdapter;
import com.bramerel.basic.adjust.filter.ColorFilters;

public class AdjustView extends FrameLayout implements AdjustToolAdapter.OnAdjustListener {

    private final Context context;
    private Activity activity;

    private RelativeLayout container;
    private ImageView userImage;
    private ImageView adjustImage;
    private TextView titleText, seekText;
    private View seekPanel;
    private ImageView applyButton;
    private SeekBar seekBar;

    private RecyclerView adjustList;
    private Bitmap bitmap;
    private int brightness, contrast, exposure, tint, saturation, red, green, blue, sepia;
    /**
     * Holds each level in buildColorFilter's parameter order, brightness at 0 through sepia at 8.
     * It is filled once from the nine int fields while they are all zero, and only the array
     * changes afterward. The tool position from onToolClick indexes it directly.
     */
    private int[] adjustValues = new int[]{brightness, contrast, exposure, tint, saturation, red, green, blue, sepia};
    /**
     * -1 while no tool is open; onProgressChanged and callOnClick index adjustValues with it, so
     * they rely on onToolClick having set it.
     */
    private int selectedIndex = -1;
    /**
     * Level the open tool had when it was chosen, written back if the user cancels.
     */
    private int currentValue = 0;
    private int previewWidth, previewHeight, seekTextX;

    public AdjustView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutRes.b_layout_adjust, this, true);
        this.context = context;
        activity = (Activity) context;
        initViews();
    }

    /**
     * Scales by densityDpi / 160 and truncates, e.g. 16dp at 480dpi gives 48px.
     */
    private int dpToPx(float dpValue, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float logicalDensity = displayMetrics.densityDpi / 160F;
        return (int) (dpValue * logicalDensity);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        container = findViewById(IdRes.rl_parent);
        userImage = findViewById(IdRes.iv_user);
        adjustImage = findViewById(IdRes.iv_adjust);
        titleText = findViewById(IdRes.txt_title);
        seekText = findViewById(IdRes.txt_seek);
        seekPanel = findViewById(IdRes.cl_seek);
        applyButton = findViewById(IdRes.iv_apply);
        seekBar = findViewById(IdRes.seekBar);

        adjustList = findViewById(IdRes.rv_adjust);
        adjustList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        AdjustToolAdapter toolAdapter = new AdjustToolAdapter(context, this);
        adjustList.setAdapter(toolAdapter);

        // Hands the captured container image, with its filter, to the host, which must be a
        // BasicActivity.
        applyButton.setOnClickListener(v -> ((BasicActivity) context).setBitmap(renderBitmap()));

        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekText.setText("" + (progress - 100));
                // Maps progress to an offset along the track, which is narrowed by 16dp and two
                // thumb offsets, multiplying before dividing to keep integer precision. For a
                // 1000px bar, 48px for 16dp, thumb offset 20 and max 200, progress 100 gives 912 *
                // 100 / 200 = 456.
                seekTextX = (progress * (seekBar.getWidth() - dpToPx(16, context) - seekBar.getThumbOffset() * 2)) / seekBar.getMax();
                seekText.setX(seekBar.getX() + seekTextX + seekBar.getThumbOffset() / 2);

                // Every move rebuilds the filter from all nine levels, so the other adjustments
                // stay in effect.
                adjustValues[selectedIndex] = progress - 100;
                adjustImage.setColorFilter(ColorFilters.buildColorFilter(adjustValues[0], adjustValues[1],
                        adjustValues[2], adjustValues[3], adjustValues[4], adjustValues[5], adjustValues[6],
                        adjustValues[7], adjustValues[8]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        ImageView seekCrossButton = findViewById(IdRes.iv_seek_cross);
        ImageView seekApplyButton = findViewById(IdRes.iv_seek_apply);

        seekCrossButton.setOnClickListener(v -> callOnClick());
        seekApplyButton.setOnClickListener(v -> {
            seekPanel.setVisibility(INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            titleText.setText("Adjust");
            // Progress 100 is a level of 0, so the tool is shown as not in use.
            if(seekBar.getProgress() == 100){
                toolAdapter.setItemSelected(false,selectedIndex);
            }else {
                toolAdapter.setItemSelected(true,selectedIndex);
            }
            selectedIndex = -1;
        });
    }

    private Bitmap getBitmap() {
        // Records the container at its on-screen pixel size with the filter as displayed, not at
        // the loaded bitmap's resolution. The copy gives the caller its own mutable bitmap.
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap bitmap = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private void setSeekPosition(int progress) {
        // progress is a level in -100..100, shifted by 100 for the bar. setProgress may fire
        // onProgressChanged, which writes the same level back.
        seekBar.setProgress(progress + 100);
        seekText.setText("" + (progress));
        seekTextX = ((progress + 100) * (seekBar.getWidth() - dpToPx(16, context) - seekBar.getThumbOffset() * 2)) / seekBar.getMax();
        seekText.setX(seekBar.getX() + seekTextX + seekBar.getThumbOffset() / 2);
    }

    public void setContainerSize(int contentWidth, int contentHeight) {
        // The cast requires the container's layout params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        container.setLayoutParams(params);
    }

    @Override
    public void onToolClick(int position, String adjustName) {
        titleText.setText(adjustName);
        // Set before setSeekPosition so any onProgressChanged fired by setProgress writes to this
        // tool's slot.
        selectedIndex = position;
        seekPanel.setVisibility(VISIBLE);
        applyButton.setVisibility(INVISIBLE);
        currentValue = adjustValues[selectedIndex];
        setSeekPosition(currentValue);
    }

    public void loadImage(Bitmap bitmap) {
        // Once a measurement exists, the container is reset to the full measured area so the next
        // pre-draw pass measures the available space, not the previous image's fitted size.
        if (!(previewWidth == 0 && previewHeight == 0)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = previewWidth;
            params.height = previewHeight;
            container.setLayoutParams(params);
        }

        // Both image views share one mutable ARGB_8888 copy, so the caller's bitmap is never drawn
        // on.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        userImage.setImageBitmap(this.bitmap);
        adjustImage.setImageBitmap(this.bitmap);
        new PreviewSizeTask(container, this.bitmap.getWidth(), this.bitmap.getHeight()).execute();
    }

    public boolean isReady() {
        return true;
    }

    // Scales (originalW, originalH) to fit within (currentW, currentH), keeping the aspect ratio.
    public int[] fitInside(float currentW, float currentH, float originalW, float originalH) {
        float widthRatio = (originalW - currentW) / originalW;
        float heightRatio = (originalH - currentH) / originalH;
        float fitHeight;
        float fitWidth;
        if (widthRatio > heightRatio) {
            widthRatio = -widthRatio + 1;
            fitWidth = originalW * widthRatio;
            fitHeight = originalH * widthRatio;
        } else {
            heightRatio = -heightRatio + 1;
            fitWidth = originalW * heightRatio;
            fitHeight = originalH * heightRatio;
        }
        return new int[]{(int) fitWidth, (int) fitHeight};
    }

    public Bitmap renderBitmap() {
        isReady();
        return getBitmap();
    }

    @Override
    public boolean callOnClick() {
        // Restores the saved level before clearing selectedIndex, because the index is needed for
        // the write, then rebuilds the filter. Returns false after closing an open seek panel and
        // true when none was open.
        if (seekPanel.getVisibility() == VISIBLE) {
            seekPanel.setVisibility(INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            titleText.setText("Adjust");
            adjustValues[selectedIndex] = currentValue;
            selectedIndex = -1;
            adjustImage.setColorFilter(ColorFilters.buildColorFilter(adjustValues[0], adjustValues[1],
                    adjustValues[2], adjustValues[3], adjustValues[4], adjustValues[5], adjustValues[6],
                    adjustValues[7], adjustValues[8]));
            return false;
        }
        return true;
    }

    /**
     * Shows a loading dialog and records the container's measured size on the next pre-draw pass.
     * After the empty background step, it resizes the container on the UI thread to the bitmap's
     * aspect ratio.
     */
    class PreviewSizeTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout parentLayout;
        int previewW, previewH;
        private ProgressDialog progressDialog;

        public PreviewSizeTask(RelativeLayout parentLayout, int width, int height) {
            this.parentLayout = parentLayout;
            previewW = width;
            previewH = height;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Uses the outer previewWidth/previewHeight from the pre-draw listener as the bounds,
            // and this task's previewW/previewH, the bitmap size, as the original.
            int size[] = fitInside(previewWidth, previewHeight, previewW, previewH);
            setContainerSize(size[0], size[1]);

            if (progressDialog.isShowing()) progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.show();

            ViewTreeObserver viewTreeObserver = parentLayout.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first limits the listener to one measurement; returning true
                    // lets the draw proceed.
                    parentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    previewWidth = parentLayout.getMeasuredWidth();
                    previewHeight = parentLayout.getMeasuredHeight();
                    return true;
                }
            });
        }
    }
}
