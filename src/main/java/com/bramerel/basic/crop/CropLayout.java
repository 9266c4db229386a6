/*
 * Hosts the crop tool: it sizes a container and crop view to fit an incoming bitmap, switches the
 * crop frame's aspect ratio from RatioAdapter choices, and sends the cropped image to the hosting
 * BasicActivity. setSourceBitmap copies the image and starts ResizeTask. The task's pre-draw
 * listener records the container's measured size, and its onPostExecute fits the bitmap into that
 * size through computeFitSize and setCropSize. savedWidth and savedHeight carry the measured area
 * between calls, so a later image fits the full area rather than the previously shrunken one.
 */
package com.bramerel.basic.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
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
import com.bramerel.basic.crop.ui.RatioAdapter;
import com.bramerel.basic.tl.cr.crp.crw.CropOverlayView;
import com.bramerel.basic.tl.cr.v.CropImageView;

public class CropLayout extends FrameLayout implements RatioAdapter.RatioListener {

    private final Context context;
    private CropImageView cropView;
    private RecyclerView recyclerView;
    private RelativeLayout container;
    private Bitmap bitmap;
    private Activity activity;
    /**
     * Measured container size from the first pre-draw after a resize starts; both are zero until
     * then.
     */
    private int savedWidth, savedHeight;

    public CropLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_crop, this, true);

        this.context = context;
        // Kept as an Activity because ResizeTask builds its ProgressDialog on it; the cast throws
        // if the context is not an Activity.
        this.activity = (Activity)context;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        container = findViewById(IdRes.rl_parent);
        cropView = findViewById(IdRes.cropImageView);
        recyclerView = findViewById(IdRes.rv_crop_ratio);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // RatioAdapter receives this layout as its RatioListener.
        recyclerView.setAdapter(new RatioAdapter(context, this));
        ImageView apply = findViewById(IdRes.iv_apply);
        apply.setOnClickListener(v -> ((BasicActivity) context).setBitmap(getResultBitmap()));
    }

    public boolean isApplicable() {
        return true;
    }


    private Bitmap getBitmap() {
        return cropView.getCroppedImage();
    }


    @Override
    public void onRatioSelected(int type, float aspectRatioX, float aspectRatioY) {

        // Type 0 locks the frame to the current bitmap's own ratio, 1 to square, and 2 frees it;
        // any other type uses the ratio passed in. Type 0 reads bitmap, so setSourceBitmap must
        // have run first.
        if (type == 0) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(bitmap.getWidth(), bitmap.getHeight());
        } else if (type == 1) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 1);
        } else if (type == 2) {
            cropView.setFixedAspectRatio(false);
        } else {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(aspectRatioX, aspectRatioY);
        }
    }

    public void setCropSize(int width, int height) {
        // Shrinks the container to the fitted size, then replaces bitmap with a scaled copy of
        // exactly that size, so image and container match; the frame starts free with guidelines
        // shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        cropView.setGuidelines(CropOverlayView.GUIDELINES_ON);
        cropView.setImageBitmap(bitmap);
        cropView.setFixedAspectRatio(false);
    }

     public void setSourceBitmap(Bitmap bitmap) {
        // After a first load, setCropSize has shrunk the container, so its layout params are reset
        // to the saved full area before the next measurement.
        if (savedWidth != 0 || savedHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = savedWidth;
            params.height = savedHeight;
            container.setLayoutParams(params);
        }
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The task receives the copy's own dimensions as the size to fit.
        new ResizeTask(container, this.bitmap.getWidth(), this.bitmap.getHeight()).execute();
    }

    class ResizeTask extends AsyncTask<Void, Void, Void> {

        int width, height;
        RelativeLayout layout;
        private ProgressDialog progressDialog;

        public ResizeTask(RelativeLayout layout, int width, int height) {
            this.layout = layout;
            this.width = width;
            this.height = height;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Argument order matters: the saved container size goes in as the target, and the
            // bitmap size as the size being scaled.
            int[] newSize = computeFitSize(savedWidth, savedHeight, width, height);
            setCropSize(newSize[0], newSize[1]);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so that only the first pre-draw is recorded, and
                    // it returns true so that frame still draws.
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    savedWidth = layout.getMeasuredWidth();
                    savedHeight = layout.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    // Scales ws x hs by the smaller of imgWidth/ws and imgHeight/hs, keeping its aspect ratio.
    public int[] computeFitSize(float imgWidth, float imgHeight, float ws, float hs) {
        int[] fitSize = new int[2];
        // Each fraction is 1 minus the ratio of container side to image side, so the larger
        // fraction marks the tighter side, and -1*(f)+1 turns it back into that ratio. For
        // example, ws=2000, hs=1000, imgWidth=1000 and imgHeight=800 give 0.5 against 0.2, so both
        // sides scale by 0.5, to 1000x500.
        if ((ws - imgWidth) / ws > (hs - imgHeight) / hs) {
            imgHeight = hs * (-1 * (((ws - imgWidth) / ws)) + 1);
            imgWidth = ws * (-1 * (((ws - imgWidth) / ws)) + 1);
        } else {
            imgWidth = ws * (-1 * (((hs - imgHeight) / hs)) + 1);
            imgHeight = hs * (-1 * (((hs - imgHeight) / hs)) + 1);
        }
        // The cast truncates toward zero, so a computed 333.9 becomes 333.
        fitSize[0] = (int) imgWidth;
        fitSize[1] = (int) imgHeight;

        return fitSize;
    }

    public Bitmap getResultBitmap() {
        // Returns the crop view's cropped image for the current frame; the apply button passes it
        // on to BasicActivity.setBitmap.
        isApplicable();
        return getBitmap();
    }

    @Override
    public boolean callOnClick() {
        return true;
    }
}
