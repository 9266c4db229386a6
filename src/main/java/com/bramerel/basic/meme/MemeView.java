/*
 * Shows an image in a container with top and bottom caption overlays, edited through two
 * EditTexts, and exports the composed result. Typing in an EditText copies the text into a plain
 * TextView and an OutlinedTextView, and touching either caption focuses its EditText and opens the
 * keyboard. setBitmap copies and shows the image, then starts MemeLoadTask. That task records the
 * container's measured size in frameWidth and frameHeight, then fits the container to the image's
 * aspect ratio with computeFitSize and resize. The apply button snapshots the container and passes
 * the snapshot to the hosting BasicActivity.
 */
package com.bramerel.basic.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.outline.OutlinedTextView;

public class MemeView extends FrameLayout {
    private final Context context;
    private Activity activity;
    private EditText activeEditText;
    private RelativeLayout container;
    private ImageView imageView;
    private Bitmap bitmap;
    private OutlinedTextView topText;
    private OutlinedTextView bottomText;
    private int frameWidth;
    private int frameHeight;

    public MemeView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.b_layout_meme, this, true);
        this.context = context;
        // The context must be an Activity, because MemeLoadTask builds its ProgressDialog from it.
        // The apply button also casts the context to BasicActivity.
        activity = (Activity) context;
        initViews();
    }

    /**
     * Puts the caret at the end of the text, focuses the field and asks for the soft keyboard. It
     * remembers the field so hideKeyboard can use its window token.
     */
    private void focusEditText(EditText editText) {
        editText.setSelection(editText.getText().length());
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        activeEditText = editText;
    }

    private void hideKeyboard() {
        // Nothing happens until a caption has been focused at least once.
        if (activeEditText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activeEditText.getWindowToken(), 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ProgressBar progressBar = findViewById(IdRes.progress_bar);
        container = findViewById(IdRes.rl_parent);
        imageView = findViewById(IdRes.iv_user);

        imageView.setOnClickListener(v -> hideKeyboard());
        Typeface font = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");

        TextView tvTopCaption = findViewById(IdRes.tv_top);
        TextView tvBottomCaption = findViewById(IdRes.tv_bottom);
        ImageView ivTopCross = findViewById(IdRes.iv_cross_top);
        ImageView ivBottomCross = findViewById(IdRes.iv_cross_bottom);
        EditText etTopCaption = findViewById(IdRes.et_top);
        EditText etBottomCaption = findViewById(IdRes.et_bottom);

        topText = findViewById(IdRes.atv_top);
        bottomText = findViewById(IdRes.atv_bottom);

        topText.setTypeface(font);
        bottomText.setTypeface(font);
        // Each caption touch listener returns false, so the touch still reaches the view's normal
        // handling after the EditText is focused.
        topText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusEditText(etTopCaption);
                return false;
            }
        });

        bottomText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusEditText(etBottomCaption);
                return false;
            }
        });

        tvTopCaption.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusEditText(etTopCaption);
                return false;
            }
        });

        tvBottomCaption.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusEditText(etBottomCaption);
                return false;
            }
        });

        ivTopCross.setOnClickListener(v -> {
            // Setting empty text also fires the watcher, which clears both mirrored caption views.
            etTopCaption.setText("");
            ivTopCross.setVisibility(INVISIBLE);
        });

        ivBottomCross.setOnClickListener(v -> {
            etBottomCaption.setText("");
            ivBottomCross.setVisibility(INVISIBLE);
        });

        etTopCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cross stays visible only while the caption has text. Both the plain TextView
                // and the OutlinedTextView mirror every edit.
                if (s.toString().length() > 0)
                    ivTopCross.setVisibility(VISIBLE);
                else
                    ivTopCross.setVisibility(INVISIBLE);

                tvTopCaption.setText(s.toString());
                topText.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etBottomCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the top caption: the cross shows only while there is text, and both
                // caption views copy each edit.
                if (s.toString().length() > 0)
                    ivBottomCross.setVisibility(VISIBLE);
                else
                    ivBottomCross.setVisibility(INVISIBLE);

                tvBottomCaption.setText(s.toString());
                bottomText.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView applyButton = findViewById(IdRes.iv_apply);
        applyButton.setOnClickListener(v -> ((BasicActivity) context).setBitmap(exportBitmap()));
    }

    /**
     * Snapshots the container through its drawing cache, which includes the image and both caption
     * overlays. The copy is taken before the cache is disabled, so the result is a mutable
     * ARGB_8888 bitmap that does not depend on the cache.
     */
    private Bitmap getBitmap() {
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();
        Bitmap snapshot = container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        container.setDrawingCacheEnabled(false);
        return snapshot;
    }

    /**
     * Sets the container's layout size exactly to the given pixels and scales both captions to
     * match.
     */
    public void resize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        container.setLayoutParams(layoutParams);
        // The caption size is one 7.5th of the container height, in pixels. For example, a height
        // of 750 gives a size of 100 pixels for both captions.
        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f / 3);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f / 3);
    }

    public void setBitmap(Bitmap bitmap) {
        // frameWidth and frameHeight stay 0 until a pre-draw pass has measured the container. Once
        // known, the container is set back to that recorded size before the new image is fitted.
        if (frameWidth != 0 || frameHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.height = frameHeight;
            layoutParams.width = frameWidth;
            container.setLayoutParams(layoutParams);
        }

        // The view keeps its own mutable ARGB_8888 copy, separate from the caller's bitmap.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(this.bitmap);
        MemeLoadTask memeLoadTask = new MemeLoadTask(container, this.bitmap.getWidth(), this.bitmap.getHeight());
        memeLoadTask.execute();
    }

    public boolean handleBack() {
        hideKeyboard();
        return true;
    }

    // Scales the original size by the smaller of the two ratios so it fits within width x height.
    public int[] computeFitSize(float width, float height, float originalWidth, float originalHeight) {
        // Example: a 1000x800 box and a 2000x1000 image give wp = 0.5 and hp = 0.2. The factor is
        // 1 - 0.5 = 0.5, so the result is 1000x500. If the image is smaller than the box, the
        // fractions are negative and the factor exceeds 1. For example, a 500x500 image in the
        // same box gives a factor of 1.6 and a size of 800x800.
        int[] out = new int[2];
        float wp = (originalWidth - width) / originalWidth;
        float hp = (originalHeight - height) / originalHeight;
        // Taking the larger shrink fraction gives the smaller scale factor, so neither side
        // overflows the box.
        float p = wp > hp ? wp : hp;
        p = -1 * p + 1;
        out[1] = (int) (p * originalHeight);
        out[0] = (int) (p * originalWidth);
        return out;
    }

    public Bitmap exportBitmap() {
        // The keyboard is hidden before the container is snapshotted.
        handleBack();
        return getBitmap();
    }

    /**
     * Reports the click as handled without calling any click listener.
     */
    @Override
    public boolean callOnClick() {
        return true;
    }

    /**
     * The background step does nothing. The work happens on the UI thread: onPreExecute shows a
     * dialog and registers a one-shot size measurement, and onPostExecute fits the container and
     * closes the dialog.
     */
    class MemeLoadTask extends AsyncTask<Void, Void, Void> {
        int bitmapWidth;
        int bitmapHeight;
        RelativeLayout layout;

        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        public MemeLoadTask(RelativeLayout layout, int bitmapWidth, int bitmapHeight) {
            this.layout = layout;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The recorded container size is the box that the image dimensions are fitted into.
            int[] size = computeFitSize(frameWidth, frameHeight, bitmapWidth, bitmapHeight);
            resize(size[0], size[1]);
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
                    // The listener removes itself, so each task records the size only on its first
                    // pre-draw.
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    frameWidth = layout.getMeasuredWidth();
                    frameHeight = layout.getMeasuredHeight();
                    // Returning true lets that draw pass go ahead.
                    return true;
                }
            });
        }
    }

}
