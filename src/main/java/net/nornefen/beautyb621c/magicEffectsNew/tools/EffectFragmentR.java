/*
 * Runs a perspective-tilt editor screen in which a vertical and a horizontal seek bar each turn
 * the preview image through a Rotate3dAnimation. The pivot edge of that animation depends on which
 * side of centre the bar sits. onCreateView binds the views, mostly into static fields, and then
 * calls resetEffects, which loads the shared bitmap into the preview and a grid overlay of it into
 * the canvas view. Switching bars bakes the current tilt into the preview by snapshotting the
 * layout, so tilts stack. Apply snapshots the composed layout and saves it as a PNG on an
 * AsyncTask, which hands the file path to FinalSaveActivity; the effect list swaps this fragment
 * for another editor.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@SuppressLint("NewApi")
public class EffectFragmentR extends Fragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener, AdapterView.OnItemClickListener {
    /**
     * Signed tilt of the horizontal bar after mapping: progress 0..200 with 100 as centre becomes
     * twice the distance from centre, negated below it, so it spans -200..200. It is static, so
     * every instance shares it.
     */
    static int horizontalValue;
    static String axis;
    /**
     * These view references are static, so they belong to whichever instance ran onCreateView
     * last; each new view creation overwrites them.
     */
    public static ImageView effectButton;
    public static HorizontalListView effectList;
    public static ConstraintLayout effectListLayout;
    public static DiscreteSeekBar horizontalSeekBar;
    public static ImageView horizontalButton;
    public static DiscreteSeekBar verticalSeekBar;
    public static ImageView verticalButton;
    /**
     * Signed tilt of the vertical bar after the same mapping: progress 0..140 with 70 as centre
     * gives -140..140.
     */
    static int verticalValue;
    Bitmap drawingBitmap;
    Bitmap effectBitmap;
    RelativeLayout imageLayout;
    ImageView canvasView;
    ImageView previewView;
    View rootView;
    public static ImageView resetButton;
    public static ImageView backButton;
    public static ImageView applyButton;
    /**
     * Holds 0 when the last moved bar sits at its centre, 1 above it and 2 below it. Both bars
     * share it, and the two animation methods read it to pick the pivot.
     */
    int transformState = 0;

    /**
     * Both callers pass the same angle twice, so the animation goes straight to that angle and
     * setFillAfter holds it there. The pivot is centred horizontally and sits on the top edge for
     * states 0 and 1 and on the bottom edge for state 2.
     */
    private void startFlipAnimation(float startAngle, float endAngle) {
        float centerY;
        // getWidth() / 2 is integer division before widening to float, so an odd width of 301
        // gives 150.
        float centerX = previewView.getWidth() / 2;
        if (transformState == 1) {
            centerY = 0.0f;
        } else if (transformState == 2) {
            centerY = previewView.getHeight();
        } else {
            centerY = 0.0f;
        }
        Animation rotation = new Rotate3dAnimation(startAngle, endAngle, centerX, centerY);
        rotation.setFillAfter(true);
        rotation.setRepeatCount(0);
        rotation.setInterpolator(new AccelerateInterpolator());
        previewView.startAnimation(rotation);
    }

    /**
     * Uses the same fixed-angle animation with the pivot centred vertically, on the right edge for
     * state 1 and on the left edge otherwise.
     */
    private void startSlideAnimation(float startAngle, float endAngle) {
        float centerX;
        float centerY = previewView.getHeight() / 2;
        if (transformState == 1) {
            centerX = previewView.getWidth();
        } else {
            centerX = 0.0f;
        }
        Animation rotation = new Rotate3dAnimation(startAngle, endAngle, centerX, centerY);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        previewView.startAnimation(rotation);
    }

    /**
     * Writes a bitmap to a PNG file off the UI thread, then opens the result screen on success.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        /**
         * The dialog appears as soon as the task is constructed, because this is a field
         * initializer; onClick constructs the task on the UI thread.
         */
        private ProgressDialog progressDialog = ProgressDialog.show(EffectFragmentR.this.getActivity(), "Please Wait", "Saving your picture", true);
        String savedPath = null;

        public SaveImageTask(Bitmap bitmap1, boolean flag) {
            // Works on a mutable ARGB_8888 copy, so the background write does not touch the
            // caller's bitmap.
            bitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // Target folder is the external storage root, then the app name, then Temp; mkdirs
            // creates any missing parents.
            File mediaStorageDir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append("/").append(EffectFragmentR.this.getResources().getString(R.string.app_name)).append("/Temp").toString());
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            try {
                Date date = new Date();
                // Names the file from the local time to the second in
                // year_month_day_hour_minute_second order, plus .png.
                savedPath = new StringBuilder(String.valueOf(mediaStorageDir.getAbsolutePath())).append("/").append(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date)).append(".png").toString();
            } catch (Exception e) {
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(savedPath);
                // A null savedPath is the failure signal that onPostExecute reads. It is set when
                // compress reports false or when any exception is thrown. PNG is lossless, so the
                // quality value 100 has no effect.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) savedPath = null;

            } catch (Exception e) {
                e.printStackTrace();
                savedPath = null;
            } finally {
                try {
                    // Any Throwable from closing is swallowed, including the case where the stream
                    // never opened and fOut is still null.
                    fOut.close();
                } catch (Throwable th) {
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-created while saving, this screen is detached and its dialog's window gone.
            if (EffectFragmentR.this.getActivity() == null) return;
            progressDialog.dismiss();
            // Nothing was saved: the editor stays open.
            if (savedPath == null) return;
            // Registers the new file with the media scanner, then passes the path to
            // FinalSaveActivity under the FILE_NAME extra.
            EffectFragmentR.this.scanFile(savedPath);
            Intent intent = new Intent(EffectFragmentR.this.getActivity(), FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", savedPath);
            EffectFragmentR.this.startActivity(intent);
        }
    }

    /**
     * Requests a media scan of one path, passing no MIME type and no completion callback.
     */
    private void scanFile(String filename) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{filename}, null, null);
    }

    /**
     * Reloads the source bitmap from the bitmapstore holder into BitmapHolder.firstBitmap. It
     * shows that bitmap in previewView and a grid overlay built from it in canvasView, centred,
     * with FIT_CENTER as the scale type that remains. It needs onCreateView to have bound the
     * views and seek bars first. It ends by returning the bars to their centres: 100 of 200 and 70
     * of 140.
     */
    public void resetEffects() {
        RelativeLayout.LayoutParams frameParams;
        BitmapHolder.firstBitmap = net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder.getBitmap();
        frameParams = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasView.setLayoutParams(frameParams);
        canvasView.setScaleType(ImageView.ScaleType.FIT_XY);
        previewView.setImageBitmap(BitmapHolder.firstBitmap);
        canvasView.setImageBitmap(GridOverlay.createGridOverlay(BitmapHolder.firstBitmap));
        new RelativeLayout.LayoutParams(BitmapHolder.firstBitmap.getWidth(), BitmapHolder.firstBitmap.getHeight());
        frameParams = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasView.setLayoutParams(frameParams);
        canvasView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        horizontalSeekBar.setMax(200);
        horizontalSeekBar.setProgress(100);
        verticalSeekBar.setProgress(70);
        verticalSeekBar.setMax(140);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
        // Reads progress from the bar fields rather than the value argument. Each bar maps centre
        // to 0, a position above centre to twice its distance and a position below to minus twice
        // its distance, and transformState records the side.
        switch (discreteSeekBar.getId()) {
            case R.id.seekBarV:
                axis = "X";
                verticalValue = verticalSeekBar.getProgress();
                if (verticalValue > 70) {
                    // For example, progress 100 gives (100 - 70) * 2 = 60 and state 1, so the
                    // angle passed on is 60 / 10 = 6.
                    verticalValue = (verticalValue - 70) * 2;
                    transformState = 1;
                } else if (verticalValue < 70) {
                    verticalValue = (70 - verticalValue) * 2;
                    // Subtracting twice the value negates it. Progress 39 gives 62, then -62 and
                    // state 2, and the integer division truncates toward zero to angle -6.
                    verticalValue = verticalValue - verticalValue * 2;
                    transformState = 2;
                } else if (verticalValue == 70) {
                    verticalValue = 0;
                    transformState = 0;
                }
                // Angles from this bar therefore stay within -14..14.
                startFlipAnimation((float) (verticalValue / 10), (float) (verticalValue / 10));
                return;
            case R.id.seekBarH:
                axis = "Y";
                horizontalValue = horizontalSeekBar.getProgress();
                if (horizontalValue > 100) {
                    // Progress 150 gives 100 and angle 10, while progress 0 gives -200 and angle
                    // -20, so this bar spans -20..20.
                    horizontalValue = (horizontalValue - 100) * 2;
                    transformState = 1;
                } else if (horizontalValue < 100) {
                    horizontalValue = (100 - horizontalValue) * 2;
                    horizontalValue = horizontalValue - horizontalValue * 2;
                    transformState = 2;
                } else if (horizontalValue == 100) {
                    horizontalValue = 0;
                    transformState = 0;
                }
                startSlideAnimation((float) (horizontalValue / 10), (float) (horizontalValue / 10));
                return;
            default:
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
    }

    /**
     * Dispatches on the clicked view's id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().onBackPressed();
                return;
            case R.id.reset_btn:
                resetEffects();
                return;
            case R.id.apply_btn:
                // Destroying the old cache first forces a fresh snapshot of the layout as it is
                // currently drawn.
                imageLayout.destroyDrawingCache();
                imageLayout.setDrawingCacheEnabled(true);
                imageLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The copy is kept because the cache bitmap belongs to the view, and disabling the
                // cache on the next line releases it.
                drawingBitmap = imageLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                imageLayout.setDrawingCacheEnabled(false);
                new SaveImageTask(drawingBitmap, true).execute(new Void[0]);
                return;
            case R.id.effect_btn:
                // Uses GONE here, which frees the bars' layout space, while the tilt buttons only
                // make hidden controls INVISIBLE.
                horizontalSeekBar.setVisibility(View.GONE);
                verticalSeekBar.setVisibility(View.GONE);
                effectListLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.verti:
                effectListLayout.setVisibility(View.INVISIBLE);
                horizontalSeekBar.setVisibility(View.INVISIBLE);
                verticalSeekBar.setVisibility(View.VISIBLE);
                imageLayout.setDrawingCacheEnabled(true);
                imageLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // Snapshots the whole layout and crops it to the canvas size, centred. A 1080x1500
                // layout with a 1000x1000 canvas crops from (40, 250). This bakes the current tilt
                // into the preview, so the next bar tilts the image that is already tilted. The
                // layout must be at least as large as the canvas, because createBitmap rejects a
                // negative offset.
                effectBitmap = imageLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                imageLayout.setDrawingCacheEnabled(false);
                effectBitmap = Bitmap.createBitmap(effectBitmap, (effectBitmap.getWidth() - canvasView.getWidth()) / 2, (effectBitmap.getHeight() - canvasView.getHeight()) / 2, canvasView.getWidth(), canvasView.getHeight());
                previewView.setImageBitmap(effectBitmap);
                previewView.invalidate();
                // Both bars return to centre so that the new baseline starts untilted.
                horizontalSeekBar.setProgress(100);
                verticalSeekBar.setProgress(70);
                return;
            case R.id.horiz:
                effectListLayout.setVisibility(View.INVISIBLE);
                horizontalSeekBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setVisibility(View.INVISIBLE);
                imageLayout.setDrawingCacheEnabled(true);
                imageLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                effectBitmap = imageLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                imageLayout.setDrawingCacheEnabled(false);
                // Same snapshot-and-crop as the vertical button, with only the horizontal bar made
                // visible.
                effectBitmap = Bitmap.createBitmap(effectBitmap, (effectBitmap.getWidth() - canvasView.getWidth()) / 2, (effectBitmap.getHeight() - canvasView.getHeight()) / 2, canvasView.getWidth(), canvasView.getHeight());
                previewView.setImageBitmap(effectBitmap);
                previewView.invalidate();
                verticalSeekBar.setProgress(70);
                horizontalSeekBar.setProgress(100);
                return;
            default:
                return;
        }
    }

    /**
     * Order matters here: every view and both seek bars must be bound before resetEffects runs at
     * the end, because it dereferences them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Display display;
        Point size;
        display  = getActivity().getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        this.rootView =inflater.inflate(R.layout.magic_frag_perspectivenew, container, false);
        // Locks the host activity to portrait while this editor is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        effectListLayout = (ConstraintLayout) rootView.findViewById(R.id.EffectlistLayout);
        resetButton = (ImageView) rootView.findViewById(R.id.reset_btn);
        effectButton = (ImageView) rootView.findViewById(R.id.effect_btn);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        applyButton = (ImageView) rootView.findViewById(R.id.apply_btn);
        horizontalButton = (ImageView) rootView.findViewById(R.id.horiz);
        verticalButton = (ImageView) rootView.findViewById(R.id.verti);
        resetButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        verticalButton.setOnClickListener(this);
        horizontalButton.setOnClickListener(this);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
        previewView = (ImageView) rootView.findViewById(R.id.image1);
        canvasView = (ImageView) rootView.findViewById(R.id.imageCanvas);
        effectList = (HorizontalListView) rootView.findViewById(R.id.listviewEffect);
        // Item clicks on this list reach onItemClick through this fragment.
        effectList.setAdapter(new EffectListAdapter(rootView.getContext()));
        effectList.setOnItemClickListener(this);
        horizontalSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.seekBarH);
        horizontalSeekBar.setOnProgressChangeListener(this);
        horizontalSeekBar.setThumbColor(Color.parseColor("#ff669900"), Color.parseColor("#ff669900"));
        horizontalSeekBar.setScrubberColor(Color.parseColor("#ff669900"));
        horizontalSeekBar.invalidate();
        verticalSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.seekBarV);
        verticalSeekBar.setOnProgressChangeListener(this);
        verticalSeekBar.setThumbColor(Color.parseColor("#ff0099cc"), Color.parseColor("#ff0099cc"));
        verticalSeekBar.setScrubberColor(Color.parseColor("#ff0099cc"));
        verticalSeekBar.invalidate();
        // The horizontal bar starts as the visible control and the vertical bar starts hidden.
        horizontalSeekBar.setVisibility(View.VISIBLE);
        verticalSeekBar.setVisibility(View.INVISIBLE);
        resetEffects();

        return this.rootView;
    }

    /**
     * Acts only when the adapter is an EffectListAdapter and the position is below 8. Positions 0
     * to 6 each build a new editor fragment; position 2 builds a fresh instance of this class.
     * Position 7 returns without committing the transaction.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Class cls = parent.getAdapter().getClass();
        if (cls == EffectListAdapter.class && position < 8) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment= new net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment();
                    break;
                case 1:
                    fragment= new PixelEditFragment();
                    break;
                case 2:
                    fragment= new EffectFragmentR();
                    break;
                case 3:
                    fragment= new net.nornefen.beautyb621c.glitch.ui.GlitchFragment();
                    break;
                case 4:
                    fragment= new BlurEffectFragment();
                    break;
                case 5:
                    fragment= new MagicEffectsFragment();
                    break;
                case 6:
                    fragment= new FireworkFragment();
                    break;
                default:
                    return;
            }
            // replace removes whatever fragment sits in fragFrames, this one included, and commit
            // schedules the change rather than applying it at once.
            transaction.replace(R.id.fragFrames, fragment, "NewFragmentTag");
            transaction.commit();
        }
    }
}
