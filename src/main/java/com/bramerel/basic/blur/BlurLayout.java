/*
 * Hosts the blur tool: it inflates its layout, wires a horizontal list of size choices to the blur
 * view, and sends the finished bitmap to the hosting BasicActivity. Choosing a size through
 * BlurAdapter's callback leaves zoom mode and sets the stroke width. Two lens icons act as a zoom
 * on/off toggle. setSourceBitmap feeds the image into the blur view.
 */
package com.bramerel.basic.blur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.blur.select.BlurAdapter;
import com.bramerel.basic.tl.bl.v.BlV;

public class BlurLayout extends FrameLayout implements BlurAdapter.OnBlurListener {

    private final Context context;
    private BlV blurView;
    private RecyclerView recyclerView;
    private TextView title;
    private ProgressBar progressBar;
    private Bitmap bitmap;

    /**
     * Inflates into this frame before initViews, since every findViewById there searches the
     * inflated children.
     */
    public BlurLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_blur, this, true);

        this.context = context;
        Activity activity = (Activity) context;
        initViews();
    }

    private Bitmap getResultBitmap() {
        isApplicable();
        return getBitmap();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        title = findViewById(IdRes.txt_title);
        progressBar = findViewById(IdRes.progress_bar);
        RelativeLayout container = findViewById(IdRes.rl_parent);
        blurView = findViewById(IdRes.blurView);
        recyclerView = findViewById(IdRes.rv_blur);
        // BlurAdapter receives this layout and casts it to its OnBlurListener.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new BlurAdapter(context, this));
        ImageView apply = findViewById(IdRes.iv_apply);
        ImageView zoom = findViewById(IdRes.iv_lens);
        ImageView zoomChecked = findViewById(IdRes.iv_lens_checked);
        // Apply hands the blur view's final bitmap to the context, which must be a BasicActivity
        // for the cast to succeed.
        apply.setOnClickListener(v -> ((BasicActivity) context).setBitmap(getResultBitmap()));
        // The lens and its checked twin form a toggle: the checked icon being visible marks zoom
        // mode, and tapping it turns zoom off and restores the "Blur" title.
        zoom.setOnClickListener(v -> {
            zoomChecked.setVisibility(VISIBLE);
            blurView.setZoomMode(true);
            title.setText("Zoom Mode");
        });
        zoomChecked.setOnClickListener(v -> {
            zoomChecked.setVisibility(INVISIBLE);
            blurView.setZoomMode(false);
            title.setText("Blur");
        });
    }

 public boolean isApplicable() {
        return true;
    }


    private Bitmap getBitmap() {
        return blurView.getFinalBitmap();
    }

    @Override
    public void onBlurSelected(int position) {
        // Picking a size always drops zoom mode and hides the checked lens, so the toggle and the
        // title stay in step with the blur view.
        findViewById(IdRes.iv_lens_checked).setVisibility(INVISIBLE);
        blurView.setZoomMode(false);
        // The position is the size level: position 2, the preselected one, gives the default width.
        blurView.setStrokeWidth(position);
        title.setText("Blur");
    }

    @Override
    public boolean callOnClick() {
        return true;
    }

     public void setSourceBitmap(Bitmap bitmap) {
        // Keeps one mutable ARGB_8888 copy here and passes a second, separate copy to the blur
        // view along with the progress bar.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        blurView.setSource(this.bitmap.copy(Bitmap.Config.ARGB_8888, true), progressBar);
    }
}
