/*
 * Lets the user lay an overlay picture over a photo and save the combined result. setSourceImage
 * keeps a copy of the photo and starts ResizeTask. ResizeTask records the container's measured
 * size on the next pre-draw pass, then fits the container to the photo's proportions through
 * computeFitSize and resizeTo. OverlayAdapter lists the overlays and calls back onOverlayPicked,
 * which shows the chosen picture in the overlay image view. The apply button snapshots the
 * container and hands the bitmap to the hosting BasicActivity.
 */
package com.bramerel.basic.overlay;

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
import com.bramerel.basic.overlay.adapter.OverlayAdapter;

public class OverlayView extends FrameLayout implements OverlayAdapter.OverlayPickListener {


    private final Context context;
    private RelativeLayout container;
    private ImageView userImage, overlayImage;
    private Bitmap sourceBitmap;
    private Activity activity;
    /**
     * Size the container had when it was last laid out, written by ResizeTask's pre-draw listener.
     * Both stay 0 until the first measurement and define the area that photos are fitted into.
     */
    private int measuredWidth, measuredHeight;
    private RecyclerView overlayList;

    public OverlayView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_overlay, this, true);
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException; ResizeTask's
        // progress dialog is built on it.
        this.activity = (Activity) context;
        this.initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        container = findViewById(IdRes.rl_parent);
        userImage = findViewById(IdRes.iv_user);
        overlayImage = findViewById(IdRes.iv_overlay);
        overlayList = findViewById(IdRes.rv_overlay);
        // Overlay thumbnails scroll horizontally, and the adapter gets this view as its pick
        // listener.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(manager);
        OverlayAdapter overlayAdapter = new OverlayAdapter(context, this);
        overlayList.setAdapter(overlayAdapter);

        ImageView ivApply = findViewById(IdRes.iv_apply);
        // Apply captures what the container currently shows and passes it to the host, which must
        // be a BasicActivity for the cast to succeed.
        ivApply.setOnClickListener(v -> ((BasicActivity) context).setBitmap(captureBitmap()));
    }

    private Bitmap getBitmap() {
        // The drawing cache is on only long enough to render the container. The result is copied
        // into a mutable ARGB_8888 bitmap because disabling the cache on the next line releases
        // the cached one.
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap bitmap = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Sets the container to exactly width by height and shows the source photo stretched, with
     * filtering, to that size. sourceBitmap must already be set by setSourceImage, so this only
     * works after it.
     */
    public void resizeTo(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
        userImage.setImageBitmap(Bitmap.createScaledBitmap(sourceBitmap, width, height, true));
    }

    /**
     * Receives the full-size overlay decoded by the adapter; the position is not used here.
     */
    @Override
    public void onOverlayPicked(int position, Bitmap bitmap) {
        overlayImage.setImageBitmap(bitmap);
    }

    /**
     * Does no background work: its callbacks show a progress dialog, register a one-shot
     * measurement of the container and then fit the container to the photo's width and height on
     * the main thread.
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
            // Fits the photo's size into whatever measured size the fields hold when this runs.
            int[] dims = OverlayView.this.computeFitSize(measuredWidth, measuredHeight, width, height);
            OverlayView.this.resizeTo(dims[0], dims[1]);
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
                    // The listener removes itself so the size is recorded once per task, and
                    // returning true lets the draw go ahead.
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    measuredWidth = container.getMeasuredWidth();
                    measuredHeight = container.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    public void setSourceImage(Bitmap image){
        // After a first measurement, the container is set back to its full measured size before a
        // new photo is fitted. This way the next measurement sees the whole area rather than the
        // size fitted to the previous photo.
        if(measuredHeight!=0 || measuredWidth!=0){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.width = measuredWidth;
            params.height = measuredHeight;
            container.setLayoutParams(params);
        }

        // A mutable ARGB_8888 copy is kept, and resizeTo later scales from it.
        sourceBitmap = image.copy(Bitmap.Config.ARGB_8888,true);
        final OverlayView.ResizeTask task = new OverlayView.ResizeTask(container, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        task.execute();
    }

    public boolean isReady() {
        return true;
    }

    // scales the destination size so that it fits inside the current size, keeping its aspect ratio
    public int[] computeFitSize(float currWidth, float currHeight, float destWidth, float destHeight) {
        // Each ratio is the share by which the destination exceeds the current size, so one minus
        // the larger ratio equals min(currWidth/destWidth, currHeight/destHeight). For example,
        // current 1080x1200 and destination 2000x1000 give ratios 0.46 and -0.2, a scale of 0.54
        // and a result of 1080x540. Smaller destinations are scaled up the same way, and the
        // results are truncated to ints.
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
}
