/*
 * Hosts the drawing tool and hands the finished bitmap back to the hosting activity. It inflates
 * its own layout and wires horizontal size and colour pickers to a DrV canvas. Picker callbacks
 * and the two lens buttons all drive one mode switch on the canvas, changing zoom mode, the
 * checked-lens icon and the title text together. The canvas receives its image through
 * setSourceBitmap.
 */
package com.bramerel.basic.editor.draw;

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
import com.bramerel.basic.draw.DrawColorAdapter;
import com.bramerel.basic.draw.DrawSizeAdapter;
import com.bramerel.basic.tl.dr.v.DrV;

public class DrawView extends FrameLayout implements
        DrawColorAdapter.OnColorSelectedListener,
        DrawSizeAdapter.OnSizeSelectedListener {

    private DrV drawView;
    private final Context context;
    private RecyclerView sizeList;
    private RecyclerView colorList;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    private TextView titleText;

    public DrawView(Context context) {
        super(context);
        // Inflated with attachToRoot true, so the layout's children become this view's children;
        // this must run before initViews, whose findViewById calls depend on it.
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_draw, this, true);

        this.context = context;
        Activity activity = (Activity) context;

        initViews();
    }

    private Bitmap exportBitmap() {
        canExport();
        return getBitmap();
    }

    public boolean canExport() {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        titleText = findViewById(IdRes.txt_title);
        progressBar = findViewById(IdRes.progress_bar);

        RelativeLayout parent = findViewById(IdRes.rl_parent);

        drawView = findViewById(IdRes.drawView);

        sizeList = findViewById(IdRes.rv_size);
        sizeList.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        DrawSizeAdapter sizeAdapter = new DrawSizeAdapter(context, this);
        sizeList.setAdapter(sizeAdapter);

        colorList = findViewById(IdRes.rv_color);
        colorList.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        DrawColorAdapter colorAdapter = new DrawColorAdapter(context, this);
        colorList.setAdapter(colorAdapter);

        ImageView apply = findViewById(IdRes.iv_apply);
        ImageView lens = findViewById(IdRes.iv_lens);
        ImageView lensChecked = findViewById(IdRes.iv_lens_checked);

        // The context must be a BasicActivity; apply passes the exported canvas bitmap to its
        // setBitmap.
        apply.setOnClickListener(v -> {
            ((BasicActivity) context).setBitmap(exportBitmap());
        });

        // The lens and its checked twin act as one toggle: showing the checked icon marks zoom
        // mode on, and tapping it hides the icon and returns to drawing.
        lens.setOnClickListener(v -> {
            lensChecked.setVisibility(VISIBLE);
            drawView.setZoomMode(true);
            titleText.setText("Zoom Mode");
        });

        lensChecked.setOnClickListener(v -> {
            lensChecked.setVisibility(INVISIBLE);
            drawView.setZoomMode(false);
            titleText.setText("Draw");
        });

    }

    private Bitmap getBitmap() {
        return drawView.getFinalBitmap();
    }

    /**
     * Picking a size or a colour also leaves zoom mode, resetting the checked lens and the title
     * the same way the checked lens's own click does.
     */
    @Override
    public void onSizeSelected(int index) {
        findViewById(IdRes.iv_lens_checked).setVisibility(INVISIBLE);
        drawView.setZoomMode(false);
        // The index is the size level: index 2, the preselected one, gives the default width.
        drawView.setStrokeWidth(index);
        titleText.setText("Draw");
    }

    @Override
    public void onColorSelected(int index, int color) {
        findViewById(IdRes.iv_lens_checked).setVisibility(INVISIBLE);
        drawView.setZoomMode(false);
        drawView.setDrawColor(color);
        titleText.setText("Draw");
    }

    /**
     * Keeps one mutable ARGB_8888 copy in bitmap and gives the canvas a second, separate copy
     * along with the progress bar, so strokes on the canvas do not alter the stored copy.
     */
    public void setSourceBitmap(Bitmap src_bitmap) {
        bitmap = src_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawView.setSource(bitmap.copy(Bitmap.Config.ARGB_8888, true), progressBar);
    }

    // Reports the click as handled without invoking any listener
    @Override
    public boolean callOnClick() {
        return true;
    }
}
