/*
 * Hosts a text-sticker editor over a background image. It lays out the image, adds StickerTextView
 * stickers to a base frame, copies text typed into et_hud into the selected sticker, applies
 * colors from a horizontal color list, and exports the composed area as a bitmap. Stickers live in
 * two parallel lists, stickerViews (filled from outside with main views) and stickers, which are
 * read by the same index, so their lengths and order must match. Loading a background measures the
 * layout on its next pre-draw, fits the image into it and clears all stickers. The apply button
 * deselects everything and passes the exported bitmap to the activity.
 */
package com.bramerel.basic.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.editor.text.adapter.ColorAdapter;
import com.bramerel.basic.editor.text.view.StickerTextView;

import java.util.ArrayList;

public class TextEditorView extends FrameLayout implements ColorAdapter.ColorSelectListener {
    /**
     * Public and filled from outside with each sticker's main view. Position i must describe the
     * same sticker as stickers at i, because selection and deletion map one list to the other by
     * index.
     */
    public ArrayList<View> stickerViews = new ArrayList<>();
    private ArrayList<StickerTextView> stickers = new ArrayList<>();
    private ColorAdapter colorAdapter;
    private RecyclerView colorList;
    private final Context context;
    private EditText et_hud;
    private FrameLayout flBase;
    private ImageView iv_user;
    private RelativeLayout rlParent;
    /**
     * Sticker that typing and color changes apply to; it is null after a reset or a deletion.
     */
    private StickerTextView selectedSticker;
    private Bitmap bitmap;
    /**
     * Size of rlParent measured on the last pre-draw after loading a background; it stays 0 until
     * the first measurement.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int screenWidth;
    private Activity activity;

    public TextEditorView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_text, this, true);
        this.context = context;
        // The context must be an Activity or this cast fails; the apply handler also casts it to
        // BasicActivity.
        this.activity = (Activity) context;
        initViews();

    }


    /**
     * Returns percent of itemSize rounded to a whole number; for example, 1080 and 3.41 give
     * 36.828, which rounds to 37.
     */
    private float percentOf(float itemSize, Double percent) {
        double widthSize = itemSize;
        double d = (percent.doubleValue() / 100.0d) * widthSize;
        return (float) Math.round(d);
    }


    private void hideKeyboard() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.et_hud.getWindowToken(), 0);
    }


    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {
        Display display = this.activity.getWindowManager().getDefaultDisplay();
        // Uses Display.getSize where it exists and the older getWidth before API level 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
        } else {
            this.screenWidth = display.getWidth();
        }

        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        rlParent = findViewById(IdRes.rl_parent);
        this.flBase = findViewById(IdRes.fl_base);
        this.iv_user = findViewById(IdRes.iv_user);
        this.et_hud = findViewById(IdRes.et_hud);
        colorList = findViewById(IdRes.rv_color);

        colorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(context, this);
        colorList.setAdapter(colorAdapter);
        ConstraintLayout cl_color = findViewById(IdRes.cl_color);
        ConstraintLayout cl_newText = findViewById(IdRes.cl_newText);
        ImageView iv_apply = findViewById(IdRes.iv_apply);

        // A touch down on the background image deselects every sticker and hides the keyboard.
        this.iv_user.setOnTouchListener(new OnTouchListener() {


            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    default:
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        TextEditorView.this.deselectAll();
                        return true;
                }

            }
        });
        this.et_hud.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // Each edit replaces the selected sticker's whole text with the field's current text.
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (TextEditorView.this.selectedSticker != null) {
                    TextEditorView.this.selectedSticker.textView.setText(text.toString());
                }
            }
        });

        cl_color.setOnClickListener(v -> showColorList());

        cl_newText.setOnClickListener(v -> addText());

        iv_apply.setOnClickListener(v -> {
            deselectAll();
            ((BasicActivity) context).setBitmap(exportBitmap());
        });

    }

    private void showColorList() {
        colorList.setVisibility(VISIBLE);
    }

    private Bitmap getBitmap() {
        // The drawing cache is copied into a mutable ARGB_8888 bitmap, so the snapshot remains
        // valid after the cache is disabled on the next line.
        this.rlParent.setDrawingCacheEnabled(true);
        this.rlParent.buildDrawingCache();
        Bitmap snapshot = this.rlParent.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        this.rlParent.setDrawingCacheEnabled(false);
        return snapshot;
    }

    public void addText() {

        // The previous sticker's controls are hidden, and the new sticker at zero margins becomes
        // the selection.
        if (this.selectedSticker != null) {
            this.selectedSticker.setControlItemsHidden(true);
        }
        createSticker("Enter text here", 480.0f, 480.0f, 0.0f, 0.0f);

    }


    @Override
    public void onTextColorChanged(int position, int colorHex) {

        if (this.selectedSticker != null) {
            // Both the text and hint colors change, so the placeholder also shows the chosen
            // color.
            this.selectedSticker.textView.setTextColor(colorHex);
            this.selectedSticker.textView.setHintTextColor(colorHex);
            if (this.colorAdapter != null) {
                // Rebinds every row of the color list.
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // Once a measurement exists, rlParent is set back to the measured size before the new
        // image is fitted, so the fit starts from the full area rather than the previous fitted
        // size.
        if (!(this.measuredWidth == 0 && this.measuredHeight == 0)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rlParent.getLayoutParams();
            params.width = this.measuredWidth;
            params.height = this.measuredHeight;
            this.rlParent.setLayoutParams(params);
        }
        // A mutable copy is stored; resetWithSize shows this same bitmap again after the fit.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.iv_user.setImageBitmap(this.bitmap);
        this.colorAdapter = new ColorAdapter(this.context, this);
        colorList.setAdapter(this.colorAdapter);
        new BackgroundLoadTask(this.rlParent, this.bitmap.getWidth(), this.bitmap.getHeight()).execute();

    }

    public void editSticker(View stickerView) {
        if (stickerView != null) {
            int selectedIndex = this.stickerViews.indexOf(stickerView);

            // Only a view registered in stickerViews can be edited; any other view is ignored.
            if (selectedIndex > -1 && selectedIndex < this.stickerViews.size()) {
                this.selectedSticker = this.stickers.get(selectedIndex);
                // The placeholder shows as an empty field, so typing starts from nothing.
                this.et_hud.setText(this.selectedSticker.getText().equals("Enter text here") ? "" : this.selectedSticker.getText());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.et_hud.getLayoutParams();
                layoutParams.setMargins((int) this.selectedSticker.getX(), (int) this.selectedSticker.getY(), 0, 0);
                this.et_hud.setSelection(this.et_hud.getText().length());
                this.et_hud.setFocusable(true);
                this.et_hud.requestFocus();
                this.et_hud.setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.et_hud, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void createSticker(String str, float width, float height, float x, float y) {
        // Loaded from assets on every call, so the font file must exist in the app's assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
        selectedSticker = new StickerTextView(context, (int) width, (int) height, activity);
        selectedSticker.setGravity(Gravity.LEFT);
        selectedSticker.setTextColor(Color.parseColor("#000000"));
        selectedSticker.setTypeface(typeface);
        // Text size is in pixels, scaled to screen width for a similar look across devices.
        selectedSticker.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentOf(this.screenWidth, Double.valueOf(3.41d)));
        selectedSticker.setMaxLines(10);
        // Gravity CENTER combines with the given margins; from addText both margins are 0, so the
        // sticker starts centered in flBase.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        layoutParams.gravity = Gravity.CENTER;
        flBase.addView(selectedSticker, layoutParams);
        // Only stickers grows here; the matching stickerViews entry is added from outside, and the
        // two lists must line up.
        stickers.add(selectedSticker);
        selectedSticker.setControlItemsHidden(false);
    }

    /**
     * Uses the AsyncTask callbacks on the main thread to order the steps: first show a dialog and
     * register a one-shot pre-draw listener, later fit the image and dismiss the dialog. The
     * background step does no work.
     */
    class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout layout;
        int width;
        int height;
        private ProgressDialog progressDialog;

        public BackgroundLoadTask(RelativeLayout layout, int width, int height) {
            this.layout = layout;
            this.width = width;
            this.height = height;
            this.progressDialog = new ProgressDialog(TextEditorView.this.activity);
        }

        protected Void doInBackground(Void... params) {
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // measuredWidth/Height here are the layout size from onPreDraw, and
            // width/height the bitmap size.
            int[] fitSize = TextEditorView.this.computeFitSize(TextEditorView.this.measuredWidth, TextEditorView.this.measuredHeight, this.width, this.height);
            TextEditorView.this.resetWithSize(fitSize[0], fitSize[1]);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            this.layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // The listener removes itself on its first call, so the size is recorded once
                    // per task.
                    BackgroundLoadTask.this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    TextEditorView.this.measuredWidth = BackgroundLoadTask.this.layout.getMeasuredWidth();
                    TextEditorView.this.measuredHeight = BackgroundLoadTask.this.layout.getMeasuredHeight();
                    return true;
                }
            });
        }
    }

    // Scales (rw, rh) by one factor so that it fits inside (w, h)
    public int[] computeFitSize(float w, float h, float rw, float rh) {
        // Shrinks by the larger relative overflow so both sides fit. Example: area 1000x800 and
        // image 2000x1000 give fractions 0.5 and 0.2, a scale of 0.5 and a result of 1000x500. A
        // smaller image gives negative fractions and is enlarged: 500x500 in 1000x800 gives -1 and
        // -0.6, a scale of 1.6 and a result of 800x800.
        int[] result = new int[2];

        float dw = rw - w;
        float dh = rh - h;
        float widthFraction = dw / rw;
        float heightFraction = dh / rh;

        float scale = 1 + (widthFraction > heightFraction ? widthFraction : heightFraction) * -1;
        result[0] = (int) (rw * scale);
        result[1] = (int) (rh * scale);
        return result;
    }

    public void resetWithSize(int w, int h) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlParent.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        rlParent.setLayoutParams(layoutParams);
        // Clears both sticker lists, the selection and all sticker views, so the new background
        // starts with no stickers.
        this.stickerViews = new ArrayList<>();
        this.stickers = new ArrayList<>();
        this.selectedSticker = null;
        flBase.removeAllViews();
        et_hud.setText("");

        iv_user.setImageBitmap(bitmap);
    }

    /**
     * Returns false when it had to close the color list and true when the list was already hidden,
     * so a caller can treat the first call as consumed.
     */
    public boolean hideColorList() {
        hideKeyboard();

        if (colorList.getVisibility() == VISIBLE) {
            colorList.setVisibility(View.INVISIBLE);
            return false;
        }

        return true;
    }

    public Bitmap exportBitmap() {
        // Hides the keyboard and the color list before the snapshot is taken; the returned flag is
        // not used.
        hideColorList();
        return getBitmap();
    }

    @Override
    public boolean callOnClick() {
        // Same close-the-list logic as hideColorList, but without hiding the keyboard, and no
        // click listener is invoked.
        if (colorList.getVisibility() == VISIBLE) {
            colorList.setVisibility(View.INVISIBLE);
            return false;
        }
        return true;
    }

    public void deselectAll() {
        hideKeyboard();
        // Loops over the size of stickerViews but indexes stickers, which relies on the two lists
        // having equal length.
        for (int selectedIndex = 0; selectedIndex < this.stickerViews.size(); selectedIndex++) {
            this.stickers.get(selectedIndex).setControlItemsHidden(true);
        }
    }

    public void selectSticker(View view) {
        int selectedIndex;
        // Every sticker's controls are hidden first; a view not found in stickerViews leaves the
        // previous selection in place.
        for (selectedIndex = 0; selectedIndex < this.stickerViews.size(); selectedIndex++) {
            this.stickers.get(selectedIndex).setControlItemsHidden(true);
        }
        selectedIndex = this.stickerViews.indexOf(view);
        if (selectedIndex > -1 && selectedIndex < this.stickerViews.size()) {
            this.selectedSticker = this.stickers.get(selectedIndex);
        }
    }

    public void setDeletedView(View view) {
        hideKeyboard();
        // The view must be in stickerViews, because its index removes the matching entry from both
        // lists.
        int selectedIndex = this.stickerViews.indexOf(view);
        this.stickerViews.remove(selectedIndex);
        this.stickers.remove(selectedIndex);
        this.selectedSticker = null;
    }

}
