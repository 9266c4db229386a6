/*
 * Lets the user preview enhancement effects on an image and commit the result. setImage keeps a
 * mutable copy of the input, shows it in two image views and runs LayoutSizeTask, which measures
 * the container and resizes it to fit the image's aspect ratio. EnhanceAdapter calls onSelected
 * with an effect name. The Ambience, Highlight and Night effects are computed on first use from
 * sourceBitmap, cached until the next setImage, and shown in the partly transparent enhancedImage.
 * The apply button captures the container's drawing cache and passes that bitmap to
 * BasicActivity.setBitmap.
 */
package com.bramerel.basic.enhance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.smartblur.effects.Filters;
import com.bramerel.basic.BasicActivity;
import com.bramerel.basic.Drawables;
import com.bramerel.basic.IdRes;
import com.bramerel.basic.LayoutRes;
import com.bramerel.basic.filter.enhance.EnhanceAdapter;
import com.bramerel.basic.filter.lut.Lut3dFilter;

public class EnhanceView extends FrameLayout implements EnhanceAdapter.EnhanceListener {
    private final Context context;
    private Activity activity;
    private RelativeLayout container;
    private ImageView enhancedImage;
    private ImageView userImage;
    /**
     * targetWidth and targetHeight hold the container's measured size. They are 0 until the first
     * pre-draw callback registered by LayoutSizeTask has run.
     */
    private int targetWidth;
    private int targetHeight;
    private RecyclerView effectList;
    private Bitmap sourceBitmap;
    /**
     * highlightBitmap, ambienceBitmap and nightBitmap are per-source caches. null means not
     * computed yet for the current image.
     */
    private Bitmap highlightBitmap;
    private Bitmap ambienceBitmap;
    private Lut3dFilter enhancer;
    private Bitmap nightBitmap;

    public EnhanceView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.b_layout_enhance, this, true);
        this.context = context;
        // The context must be an Activity, which LayoutSizeTask's ProgressDialog needs, and a
        // BasicActivity for the apply button.
        this.activity = (Activity) context;
        this.initViews();
    }

    /**
     * Reads both bitmaps into ARGB int arrays, lets Filters.applySharpening combine them, and
     * writes the returned pixels into a new ARGB_8888 bitmap of the original's size.
     */
    private Bitmap sharpen(Bitmap blurred, Bitmap original) {
        int[] blurredPixels = new int[blurred.getWidth() * blurred.getHeight()];
        blurred.getPixels(blurredPixels, 0, blurred.getWidth(), 0, 0, blurred.getWidth(), blurred.getHeight());
        int[] originalPixels = new int[original.getWidth() * original.getHeight()];
        original.getPixels(originalPixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        // Blurred and original are read as separate pixel arrays; the result takes the original's
        // width and height, so both bitmaps should be the same size.
        int[] newPixels = Filters.applySharpening(blurredPixels, originalPixels);
        Bitmap sharpen = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        sharpen.setPixels(newPixels, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        return sharpen;
    }

    private void applyAmbience() {
        // A slightly transparent overlay lets the view beneath show through the effect.
        this.enhancedImage.setAlpha(0.78f);
        // The result is cached; later selections reuse it until setImage sets a new source.
        if (this.ambienceBitmap == null) {
            this.enhancer = new Lut3dFilter(this.context);
            this.ambienceBitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.basic_ambience);
            Bitmap source = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The decoded drawable serves as the 3D lookup table. The field then holds the
            // filtered copy of the source, not the drawable.
            this.ambienceBitmap = this.enhancer.apply(source, this.ambienceBitmap);
        }
        this.enhancedImage.setImageBitmap(this.ambienceBitmap);
    }

    private void applyFood() {
    }

    private void applyHiDef() {
    }

    private void applyHighlight() {
        this.enhancedImage.setAlpha(0.78f);
        if (this.highlightBitmap == null) {
            this.highlightBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.highlightBitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, paint);
            // SCREEN of an image with itself brightens each channel as 1-(1-c)^2. For example, a
            // mid-grey 0.5 becomes 0.75 and black stays black.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, paint);
        }
        this.enhancedImage.setImageBitmap(this.highlightBitmap);
    }

    private void applyNight() {
        this.enhancedImage.setAlpha(1.0f);
        if (this.nightBitmap == null) {
            // Blurs a copy with radius 5 and feeds that blur into two sharpening passes. The
            // second pass uses the first pass's output as its original.
            Bitmap blur = this.blur(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), 5, this.context);
            Bitmap sharpen = this.sharpen(blur.copy(Bitmap.Config.ARGB_8888, true), sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            sharpen = this.sharpen(blur.copy(Bitmap.Config.ARGB_8888, true), sharpen.copy(Bitmap.Config.ARGB_8888, true));
            this.nightBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(this.nightBitmap);
            canvas.drawBitmap(sharpen, 0.0f, 0.0f, paint);
            // DARKEN keeps the darker value of the sharpened image and the source, so this step
            // can only lower brightness.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, paint);
        }
        this.enhancedImage.setImageBitmap(this.nightBitmap);
    }

    private Bitmap getBitmap() {
        // Renders the container with both image views into its drawing cache. The copy is needed
        // because the cache is released once caching is turned off again.
        this.container.setDrawingCacheEnabled(true);
        this.container.buildDrawingCache();
        Bitmap bitmap = this.container.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        this.container.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private void applyPortrait() {
    }

    private void applyScenery() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        final ProgressBar progressBar = this.findViewById(IdRes.progress_bar);
        this.container = this.findViewById(IdRes.rl_parent);
        this.userImage = this.findViewById(IdRes.iv_user);
        this.enhancedImage = this.findViewById(IdRes.iv_enhance);
        this.effectList = this.findViewById(IdRes.rv_enhance);
        this.effectList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        // This view receives the effect selections through onSelected.
        this.effectList.setAdapter(new EnhanceAdapter(this.context, this));
        ImageView apply = this.findViewById(IdRes.iv_apply);
        apply.setOnClickListener(v -> {
            // The result may be null if the container has not been laid out yet and has no drawing
            // cache.
            Bitmap enhancedBitmap = this.getEnhancedBitmap();
            ((BasicActivity) this.context).setBitmap(enhancedBitmap);
        });
    }

    /**
     * Runs RenderScript's Gaussian blur on a same-size copy and writes into a second bitmap built
     * from it. The inputs must be ARGB_8888 to match the U8_4 element.
     */
    public Bitmap blur(Bitmap sentBitmap, int radius, Context context) {
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, sentBitmap.getWidth(), sentBitmap.getHeight(), false);
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
        // Radii below 1 are raised to 1. ScriptIntrinsicBlur rejects values above 25.
        theIntrinsic.setRadius(radius < 1 ? 1 : radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outBitmap);
        return outBitmap;
    }

    // Scales the image size down by the larger overflow fraction so it fits the container
    public int[] computeScaledSize(float containerWidth, float containerHeight, float userImageWidth, float userImageHeight) {
        int[] fitSize = new int[2];
        float widthFraction = (userImageWidth - containerWidth) / userImageWidth;
        float heightFraction = (userImageHeight - containerHeight) / userImageHeight;
        float pickedFraction = widthFraction > heightFraction ? widthFraction : heightFraction;
        // 1 - (image - container)/image equals container/image, so the smaller of the two ratios
        // wins and the result fits both sides. Example: a 1000x800 container with a 2000x1000
        // image gives fractions 0.5 and 0.2, a factor of 0.5 and a size of 1000x500. With a
        // 500x400 image both fractions are -1, so the factor of 2 scales it up to 1000x800.
        float newScaleFactor = -1 * pickedFraction + 1;
        float newUserHeight = userImageHeight * newScaleFactor;
        float newUserWidth = userImageWidth * newScaleFactor;

        fitSize[0] = (int) newUserWidth;
        fitSize[1] = (int) newUserHeight;
        return fitSize;
    }

    public Bitmap getEnhancedBitmap() {
        this.canApply();
        return this.getBitmap();
    }

    public boolean canApply() {
        return true;
    }

    public void setContainerSize(int width, int height) {
        // The container's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        params.width = width;
        params.height = height;
        this.container.setLayoutParams(params);
    }

    @Override
    public boolean callOnClick() {
        // Returns true without running any click listener.
        return true;
    }

    public void setImage(Bitmap bitmap) {
        // When an earlier measurement exists, the container is first reset to the full area. The
        // next pre-draw then measures the whole space rather than the previous image's fitted
        // size.
        if (this.targetWidth != 0 || this.targetHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
            params.width = this.targetWidth;
            params.height = this.targetHeight;
            this.container.setLayoutParams(params);
        }

        // A mutable copy is kept so effects never draw into the caller's bitmap. The effects cached
        // for the previous image are dropped.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The cached effects belong to the old source, so they are cleared and recomputed from the
        // new one on next use.
        this.ambienceBitmap = this.highlightBitmap = this.nightBitmap = null;
        this.userImage.setImageBitmap(this.sourceBitmap);
        this.enhancedImage.setImageBitmap(this.sourceBitmap);
        (new EnhanceView.LayoutSizeTask(this.container, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight())).execute();
    }

    @Override
    public void onSelected(String name, boolean selected) {
        // Names not handled in the switch do nothing. Food, Hi-Def, Portrait and Scenery only show
        // a toast.
        if (selected) {
            switch (name) {
                case "Ambience":
                    this.applyAmbience();
                    break;
                case "Food":
                    Toast.makeText(this.context, "Food", Toast.LENGTH_SHORT).show();
                    this.applyFood();
                    break;
                case "Hi-Def":
                    Toast.makeText(this.context, "Hi-Def", Toast.LENGTH_SHORT).show();
                    this.applyHiDef();
                    break;
                case "Highlight":
                    this.applyHighlight();
                    break;
                case "Night":
                    this.applyNight();
                    break;
                case "Portrait":
                    Toast.makeText(this.context, "Portrait", Toast.LENGTH_SHORT).show();
                    this.applyPortrait();
                    break;
                case "Scenery":
                    Toast.makeText(this.context, "Scenery", Toast.LENGTH_SHORT).show();
                    this.applyScenery();
                    break;
                default:
                    break;
            }
        } else {
            // Deselecting shows the unmodified source again without clearing the cached effects.
            this.enhancedImage.setImageBitmap(this.sourceBitmap);
        }

    }

    /**
     * Sequences the resize on the main thread. onPreExecute shows a progress dialog and registers
     * a one-shot pre-draw listener, and onPostExecute fits the image size into the measured target
     * size and resizes the container.
     */
    class LayoutSizeTask extends AsyncTask<Void, Void, Void> {
        RelativeLayout layout;
        int width;
        int height;
        private ProgressDialog progressDialog;

        public LayoutSizeTask(RelativeLayout layout, int width, int height) {
            this.layout = layout;
            this.width = width;
            this.height = height;
            this.progressDialog = new ProgressDialog(EnhanceView.this.activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // No background work: the task exists only to order its pre- and post-execute steps.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If no pre-draw has run yet, the target size is 0x0 and the fitted size comes out as
            // 0x0 too.
            int[] fitSize = EnhanceView.this.computeScaledSize(EnhanceView.this.targetWidth, EnhanceView.this.targetHeight, this.width, this.height);
            EnhanceView.this.setContainerSize(fitSize[0], fitSize[1]);
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Records the container's measured size once it has been laid out
            this.layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the measurement run only once per task.
                    LayoutSizeTask.this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    EnhanceView.this.targetWidth = LayoutSizeTask.this.layout.getMeasuredWidth();
                    EnhanceView.this.targetHeight = LayoutSizeTask.this.layout.getMeasuredHeight();
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
        }
    }
}
