/*
 * Provides a splash-editing screen: the constructor inflates a layout into this frame and wires
 * its controls, and setSplashBitmap hands a copy of the picture to the embedded SpV together with
 * the progress bar. Toolbar taps switch the SpV between zoom mode, showing the source and showing
 * grayscale, and keep the title text and highlight icons in step. The apply button takes the final
 * bitmap from the SpV and passes it to the hosting BasicActivity.
 */
package com.bramerel.basic.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.tl.sp.v.SpV;

public class SplashView extends FrameLayout {
    private final Context context;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    private TextView titleView;
    private SpV splashView;


    /**
     * Inflation must come before initViews, because every findViewById there searches the inflated
     * layout; the context is cast to Activity, so any other kind of context throws
     * ClassCastException here.
     */
    public SplashView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_splash, this, true);
        this.context = context;
        Activity activity = (Activity) context;
        initViews();

    }

    /**
     * isReady returns true and its result is ignored, so exporting comes down to reading the SpV's
     * final bitmap.
     */
    private Bitmap exportBitmap() {
        isReady();
        return getBitmap();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        titleView = findViewById(IdRes.txt_title);
        progressBar = findViewById(IdRes.progress_bar);
        RelativeLayout relativeLayout = findViewById(IdRes.rl_parent);
        splashView = findViewById(IdRes.splashView);

        ImageView imageApply = findViewById(IdRes.iv_apply);
        ImageView imageLens = findViewById(IdRes.iv_lens);
        ImageView imageLensChecked = findViewById(IdRes.iv_lens_checked);
        View viewFreeColor = findViewById(IdRes.cl_freeColor);
        View viewEraser = findViewById(IdRes.cl_eraser);

        // The cast requires the hosting context to be a BasicActivity, and the bitmap is read at
        // tap time, so it reflects the edits made so far.
        imageApply.setOnClickListener(v -> ((BasicActivity) context).setBitmap(exportBitmap()));
        imageLens.setOnClickListener(v -> {
            imageLensChecked.setVisibility(View.VISIBLE);
            splashView.setZoomMode(true);
            titleView.setText("Zoom Mode");
        });

        imageLensChecked.setOnClickListener(v -> {
            imageLensChecked.setVisibility(View.INVISIBLE);
            splashView.setZoomMode(false);
            titleView.setText("Splash");
        });
        // Free color and eraser each show their own highlight, hide the other highlight and the
        // lens-checked marker, and leave zoom mode, so only one tool appears active at a time.
        viewFreeColor.setOnClickListener(v -> {
            findViewById(IdRes.iv_free_bg).setVisibility(View.VISIBLE);
            findViewById(IdRes.iv_eraser_bg).setVisibility(View.INVISIBLE);
            findViewById(IdRes.iv_lens_checked).setVisibility(View.INVISIBLE);
            splashView.setZoomMode(false);
            splashView.showSource();
            titleView.setText("Splash");
        });
        viewEraser.setOnClickListener(v -> {
            findViewById(IdRes.iv_free_bg).setVisibility(View.INVISIBLE);
            findViewById(IdRes.iv_eraser_bg).setVisibility(View.VISIBLE);
            findViewById(IdRes.iv_lens_checked).setVisibility(View.INVISIBLE);
            splashView.setZoomMode(false);
            splashView.showGrayscale();
            titleView.setText("Splash");
        });


    }

    private Bitmap getBitmap() {
        return splashView.getFinalBitmap();
    }

    /**
     * Two mutable ARGB_8888 copies are made, one kept in the field and a separate one given to the
     * SpV, so edits never reach the kept copy or the caller's bitmap; a null argument throws
     * NullPointerException.
     */
    public void setSplashBitmap(Bitmap sourceBitmap) {
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        splashView.setSource(bitmap.copy(Bitmap.Config.ARGB_8888, true), progressBar);
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Reports the click as handled without running any click listener.
     */
    @Override
    public boolean callOnClick() {
        return true;
    }
}
