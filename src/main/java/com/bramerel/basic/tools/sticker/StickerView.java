/*
 * Lets the user place stickers over a base picture and export the result. setBaseImage shows a
 * copy of the picture and starts FitLayoutTask, which shows a loading dialog, records the
 * container's measured size on the next draw pass, then resizes the container through
 * computeFitSize and resetLayout, clearing earlier stickers. A tap in the StickerAdapter list
 * reaches onStickerSelected, which adds a StickerItemView to the base frame with its controls
 * shown. Apply hides controls, snapshots the container through its drawing cache and passes the
 * bitmap to the hosting BasicActivity.
 */
package com.bramerel.basic.tools.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.bramerel.basic.sticker.adapter.StickerAdapter;
import com.bramerel.basic.sticker2.StickerItemView;

import java.util.ArrayList;

public class StickerView extends FrameLayout implements StickerAdapter.StickerListener {

    private final Context context;
    private RelativeLayout container;
    private FrameLayout baseLayout;
    private ImageView userImage;
    private Bitmap sourceBitmap;
    private RecyclerView stickerList;

    /**
     * Measured size of the container, written by the pre-draw listener in FitLayoutTask; both stay
     * 0 until that first measurement.
     */
    private int containerWidth;
    private int containerHeight;
    private Activity activity;

    /**
     * The hide loops bound their index by this list's size but read stickerItems, and
     * setDeletedView removes the same index from both, so entries are expected to line up position
     * for position.
     */
    public ArrayList<View> stickerViews = new ArrayList<>();
    private StickerItemView currentItem;
    private ArrayList<StickerItemView> stickerItems = new ArrayList<>();

    public StickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_sticker, this, true);
        this.context = context;
        activity = (Activity) context;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        container = findViewById(IdRes.rl_parent);
        baseLayout = findViewById(IdRes.fl_base);
        userImage = findViewById(IdRes.iv_user);
        stickerList = findViewById(IdRes.rv_sticker);
        stickerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Passing this view as the base makes the adapter deliver taps to onStickerSelected.
        StickerAdapter stickerAdapter = new StickerAdapter(context, this);
        stickerList.setAdapter(stickerAdapter);


        // A touch starting on the base picture hides every sticker's controls; returning true
        // consumes the whole gesture.
        userImage.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideAllControls();

            }
            return true;
        });

        ImageView imageApply = findViewById(IdRes.iv_apply);
        imageApply.setOnClickListener(view -> {
            // Controls are hidden first so that the snapshot is taken with stickers in their
            // hidden-controls state.
            hideAllControls();
            ((BasicActivity) context).setBitmap(exportBitmap());

        });

    }

    private Bitmap getBitmap() {
        // The cache is enabled only for this snapshot; copying into a mutable ARGB_8888 bitmap
        // keeps the pixels after disabling the cache releases it.
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap b = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Resizes the container and starts a fresh sticker state: both lists are replaced, no sticker
     * is current, all stickers leave the base frame, and the picture is shown again.
     */
    public void resetLayout(int width, int height) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);

        stickerViews = new ArrayList<>();
        stickerItems = new ArrayList<>();
        currentItem = null;

        baseLayout.removeAllViews();
        userImage.setImageBitmap(sourceBitmap);


    }

    /**
     * Does no background work; it only sequences UI steps, with onPreExecute showing the dialog
     * and registering a one-shot pre-draw listener, and onPostExecute applying the fit on the main
     * thread.
     */
    class FitLayoutTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout target;
        int imageWidth;
        int imageHeight;
        private ProgressDialog progressDialog;

        public FitLayoutTask(RelativeLayout target, int imageWidth, int imageHeight) {
            this.target = target;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            progressDialog = new ProgressDialog(activity);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Uses the size captured by the pre-draw listener; if that listener has not run yet,
            // both values are still 0.
            int[] fittedSize = computeFitSize(containerWidth, containerHeight, imageWidth, imageHeight);
            resetLayout(fittedSize[0], fittedSize[1]);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Loading...");
            progressDialog.show();
            target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first makes the listener run once; returning true lets that
                    // frame draw.
                    target.getViewTreeObserver().removeOnPreDrawListener(this);

                    containerWidth = target.getMeasuredWidth();
                    containerHeight = target.getMeasuredHeight();

                    return true;
                }
            });
        }
    }


    @Override
    public void onStickerSelected(int index, Bitmap bitmap) {
        addStickerFromBitmap(bitmap);
    }

    /**
     * Hides the controls of the most recently added sticker before adding a new 200x200 one with
     * no offset.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        if (currentItem != null)
            currentItem.setControlItemsHidden(true);

        addSticker(bitmap, 200, 200, 0, 0);
    }

    public void addSticker(Bitmap bitmap, float width, float height, float centerX, float centerY) {
        currentItem = new StickerItemView(context, (int) width, (int) height, activity);
        currentItem.imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) centerX;
        params.topMargin = (int) centerY;
        // With CENTER gravity the margins shift the sticker away from the middle of the base
        // frame, so offsets of 0 leave it centred.
        params.gravity = Gravity.CENTER;
        baseLayout.addView(currentItem, params);

        stickerItems.add(currentItem);
        // Showing the new sticker's controls marks it as the one being edited.
        currentItem.setControlItemsHidden(false);
    }


    public boolean isReady() {
        return true;
    }

    // Scales the parent size by the larger of the two relative shrink factors so it fits the child size.
    public int[] computeFitSize(float childWidth, float childHeight, float parentWidth, float parentHeight) {
        int[] result = new int[2];
        float childRatioW = (parentWidth - childWidth) / parentWidth;
        float childRatioH = (parentHeight - childHeight) / parentHeight;
        // Example with container 1000x800 and image 2000x1000: the factors are (2000-1000)/2000 =
        // 0.5 and (1000-800)/1000 = 0.2, so 0.5 is kept.
        float zoomRatio = (childRatioW > childRatioH) ? childRatioW : childRatioH;

        // Turns the shrink factor into a scale: 1 - 0.5 = 0.5, which gives 1000x500, the image
        // shape fitted inside 1000x800.
        zoomRatio = -1 * zoomRatio + 1;

        float newHeight = zoomRatio * parentHeight;
        float newWidth = zoomRatio * parentWidth;

        result[0] = (int) newWidth;
        result[1] = (int) newHeight;
        return result;

    }

    public Bitmap exportBitmap() {
        isReady();
        return getBitmap();
    }


    public void setBaseImage(Bitmap bitmap) {

        // Restoring a previously measured size first lets the next measurement start from the full
        // area instead of the size fitted for the last picture.
        if (containerWidth != 0 || containerHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = containerWidth;
            layoutParams.height = containerHeight;
            container.setLayoutParams(layoutParams);
        }

        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        userImage.setImageBitmap(sourceBitmap);

        // The fit uses the copy's dimensions, which match the bitmap passed in.
        new FitLayoutTask(container, sourceBitmap.getWidth(), sourceBitmap.getHeight()).execute();
    }

    public void onViewClicked(View view) {

        for (int i = 0; i < stickerViews.size(); i++) {
            stickerItems.get(i).setControlItemsHidden(true);
        }
    }

    public void hideAllControls() {
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerItems.get(i).setControlItemsHidden(true);
        }
    }

    /**
     * Reports the click as handled without running any click listener.
     */
    @Override
    public boolean callOnClick() {
        return true;
    }

    public void setDeletedView(View deletedView) {
        // A view absent from stickerViews gives index -1, and remove(-1) throws
        // IndexOutOfBoundsException.
        int i = stickerViews.indexOf(deletedView);
        stickerViews.remove(i);

        stickerItems.remove(i);

        // Clearing the current item means the next addition hides no earlier sticker's controls.
        currentItem = null;

    }
}
