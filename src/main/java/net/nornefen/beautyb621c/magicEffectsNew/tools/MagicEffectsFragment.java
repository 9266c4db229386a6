/*
 * Hosts a layered photo editor: the bitmap from BitmapHolder is shown in an ImageView under a
 * SparklerView drawing layer and a CropImageView, all stacked in one RelativeLayout inside the
 * zoom container. Toolbar clicks go through onClick, which first hides every tool panel and then
 * shows the views for the chosen mode (brightness, draw, eraser, effects, colours or crop). Seek
 * bars and list taps feed the brush size, the brightness filter, the sparkle colour, or a switch
 * to another effect fragment. ApplyEffectTask recolours the sparkle sprites in the background, and
 * Apply snapshots the container and hands it to SaveImageTask, which writes a PNG and opens the
 * save screen. Most views live in static fields, so every instance shares them and whichever
 * instance last ran onCreateView owns them.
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
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.glitch.ui.GlitchFragment;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;

import widgets.filters.color.brightness.BrightnessFilters;
import com.bramerel.basic.tl.cr.v.CropImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@SuppressLint("NewApi")
public class MagicEffectsFragment extends Fragment implements View.OnClickListener,DiscreteSeekBar.OnProgressChangeListener, AdapterView.OnItemClickListener {

    /**
     * Static, so the brush width carries over between instances. It stays 30 until the size bar is
     * moved, because the bar's listener is attached only after its first progress is set.
     */
    public static float brushSize = 30.0F;
    /**
     * Progress-to-size multiplier; both the size bar's max and the brushSize formula use it.
     */
    int sizeScale = 1;

    /**
     * Divisor for the brightness bar's max; with 1, each step of progress is one step of the
     * filter value.
     */
    int brightnessStep = 1;

    /**
     * These views are static: opening MagicEffectsFragment again from the effect list reassigns
     * them to the new instance's views.
     */
    public static ImageView brightnessButton;
    public static ImageView resetButton;

    public static ImageView eraserButton;
    public static ImageView drawButton;
    public static ImageView effectButton;
    public static ImageView colorButton;
    public static ImageView cropButton;
    public static ImageView backButton;
    public static ImageView applyButton;
    public static ImageView doneButton;

    public static ZoomView zoomView;
    public static SparklerView drawView;
    public static CropImageView cropView;
    public static ImageView imageView;
    public static DiscreteSeekBar brightnessSeekBar;
    public static DiscreteSeekBar drawSeekBar;

    public static HorizontalListView effectList;
    public static HorizontalListView colorSelector;
    public static RelativeLayout zoomContainer;
    public static ConstraintLayout effectListLayout;
    public static ConstraintLayout cropRatioLayout;



    /**
     * Taken from BitmapHolder in onCreateView; its width and height set the first size of the
     * container and all three layers.
     */
    Bitmap originalBitmap;
    /**
     * Mutable ARGB_8888 snapshot of the composed layers, taken when Apply is pressed.
     */
    Bitmap appliedBitmap;

    public static ColorAdapter colorAdapter;
    View rootView;


    // Effects Value
    int sizeMax = 100;
    /**
     * Size bar range: its max progress is (100 - 10) / 1 = 90, so brushSize runs from 10 to 100.
     */
    int sizeMin = 10;

    /**
     * The brightness bar's max is (180 - (-40)) / 1 = 220, and it starts at 110. onProgressChanged
     * passes this raw progress on, not a value offset by brightnessMin.
     */
    int brightnessMax = 180;
    int brightnessMin = -40;
    /**
     * Current sparkle colour components. ApplyEffectTask keeps them when given index 100, so a
     * first call with 100 uses 255 for each.
     */
    int red=255;
    int green=255;
    int blue=255;

    /**
     * Asks the media scanner to index the saved file; no mime type or completion callback is
     * given.
     */
    private void scanMedia(String path) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
    }

    /**
     * Clears the screen before each mode shows its own views. The toolbar buttons and applyButton
     * are left as they are, which is why crop mode hides applyButton itself.
     */
    public void hideAllViews(){

        doneButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        drawView.setVisibility(View.GONE);
        cropView.setVisibility(View.GONE);
        effectListLayout.setVisibility(View.GONE);
        colorSelector.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.GONE);
        drawSeekBar.setVisibility(View.GONE);
        cropRatioLayout.setVisibility(View.GONE);
    }

    /**
     * Fires on release for both seek bars. Paints and rotated sprites are rebuilt with the current
     * colour once per drag rather than on every step.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        drawView.initPaints();
        drawView.setSparkleColor(red,green,blue);

        SparklerView.createRotatedSprites();
        drawView.invalidate();
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Example: progress 40 gives brushSize 10 + 40 * 1 = 50, and the stroke width changes at
        // once.
        if(seekBar.getId() == R.id.seekSize){
            brushSize = sizeMin + value * sizeScale;
            drawView.strokePaint.setStrokeWidth(brushSize); }

        if(seekBar.getId() == R.id.brightnessSeek){

            // The filter sits on the image layer only; it becomes part of the picture when Apply
            // snapshots the container.
            imageView.setColorFilter(BrightnessFilters.brightness(value));

        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {}

    @Override
    public void onClick(View view) {
        // Each mode case calls hideAllViews first and then re-shows its own set. canvasContainer
        // also routes here, but no id is assigned to it, so its clicks match no case.
        switch (view.getId()){

            case R.id.brightness_btn:
                hideAllViews();
                brightnessSeekBar.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                // Re-enables crop, which crop mode disables while its frame is open.
                cropButton.setClickable(true);

                break;

            case R.id.reset_btn:
                // Clears only the drawing layer; the brightness filter and any crop stay in place.
                drawView.clearCanvas();
                drawView.invalidate();
                break;

            // Eraser and draw share the size bar and the drawing layer. They differ only in the
            // bar's tint and in lineOnly, which is true here and false in draw mode.
            case R.id.eraser_btn:

                drawSeekBar.setThumbColor(Color.parseColor("#ffcc0000"),Color.parseColor("#ffcc0000"));
                drawSeekBar.setScrubberColor(Color.parseColor("#ffcc0000"));
                drawSeekBar.invalidate();
                hideAllViews();
                applyButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                drawView.setVisibility(View.VISIBLE);

                drawSeekBar.setVisibility(View.VISIBLE);
                drawView.lineOnly=true;

                break;

            case R.id.draw_btn:

                drawSeekBar.setThumbColor(Color.parseColor("#ff669900"),Color.parseColor("#ff669900"));
                drawSeekBar.setScrubberColor(Color.parseColor("#ff669900"));
                drawSeekBar.invalidate();
                hideAllViews();
                applyButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                drawView.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);

                drawSeekBar.setVisibility(View.VISIBLE);
                drawView.lineOnly=false;

                break;

            // Shows the effect list; its taps arrive in onItemClick and switch fragments.
            case R.id.effect_btn:
                hideAllViews();
                applyButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                drawView.setVisibility(View.VISIBLE);
                effectListLayout.setVisibility(View.VISIBLE);

                break;

            // Shows the colour list; its taps arrive in onItemClick and become
            // ApplyEffectTask(position).
            case R.id.color_btn:
                hideAllViews();
                resetButton.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                drawView.setVisibility(View.VISIBLE);
                colorSelector.setVisibility(View.VISIBLE);
                break;

            case R.id.crop_btn:
                hideAllViews();
                zoomView.zoom = 1.0F;
                zoomView.invalidate();
                applyButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // The container's drawing cache is read while enabled and then disabled again.
                // Because hideAllViews just hid cropView, the snapshot holds the image and drawing
                // layers, and it becomes the crop view's picture.
                canvasContainer.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(canvasContainer.getDrawingCache());
                canvasContainer.setDrawingCacheEnabled(false);
                cropView.setImageBitmap(bitmap);

                cropView.setVisibility(View.VISIBLE);
                cropRatioLayout.setVisibility(View.VISIBLE);
                // Crop stays locked until Done or another mode re-enables it.
                cropButton.setClickable(false);

                break;

            case R.id.done_btn:
                hideAllViews();
                // After a crop, all three layers and their container are resized to the cropped
                // bitmap's size and re-centred, so the sparkles and the image keep matching bounds.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cropView.getCroppedImage().getWidth(), cropView.getCroppedImage().getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                applyButton.setVisibility(View.VISIBLE);
                canvasContainer.setLayoutParams(layoutParams);
                drawView.setLayoutParams(layoutParams);
                cropView.setLayoutParams(layoutParams);
                imageView.setLayoutParams(layoutParams);
                // The cropped bitmap replaces the image layer; the drawing layer is resized but
                // not cleared.
                imageView.setImageBitmap(cropView.getCroppedImage());
                resetButton.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);

                break;

            case R.id.back_btn:
                getActivity().onBackPressed();
                break;
            case R.id.apply_btn:
                // The old cache is destroyed first so the capture reflects the current layers,
                // filter and strokes included, rather than an earlier one.
                canvasContainer.destroyDrawingCache();
                canvasContainer.setDrawingCacheEnabled(true);
                canvasContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                appliedBitmap = canvasContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                canvasContainer.setDrawingCacheEnabled(false);
                // Saving runs in the background, and the task makes its own ARGB_8888 copy in its
                // constructor.
                new SaveImageTask(appliedBitmap, true).execute();
                break;

            // Each ratio label locks the crop frame to the pair passed to setAspectRatio;
            // OriginalText only clears the lock.
            case R.id.twobythree:
                cropView.setAspectRatio(3,2);
                cropView.setFixedAspectRatio(true);
                break;

            case R.id.sixteenbynine:
                cropView.setAspectRatio(9,16);
                cropView.setFixedAspectRatio(true);
                break;

            case R.id.squarre:
                cropView.setAspectRatio(1,1);
                cropView.setFixedAspectRatio(true);
                break;

            case R.id.threebyfour:
                cropView.setAspectRatio(4,3);
                cropView.setFixedAspectRatio(true);
                break;

            case R.id.OriginalText:
                cropView.setFixedAspectRatio(false);
                break;


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        rootView = inflater.inflate(R.layout.magic_frag_sparklenew, container, false);

        // Orientation is forced to portrait each time the view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // BitmapHolder must already hold a bitmap, since it is dereferenced here before anything
        // else.
        Log.e("m in sprkl...", "btmp" + BitmapHolder.getBitmap().getHeight());
        Log.e("m in sprkl...", "btmp" + BitmapHolder.getBitmap().getWidth());
        originalBitmap = BitmapHolder.getBitmap();

        zoomContainer = rootView.findViewById(R.id.zoom_container);
        zoomView = rootView.findViewById(R.id.zoomView);
        effectListLayout = rootView.findViewById(R.id.EffectlistLayout);
        cropRatioLayout = rootView.findViewById(R.id.cropRatioLAyout);

        brightnessButton = rootView.findViewById(R.id.brightness_btn);
        resetButton = rootView.findViewById(R.id.reset_btn);
        eraserButton = rootView.findViewById(R.id.eraser_btn);
        drawButton = rootView.findViewById(R.id.draw_btn);
        effectButton = rootView.findViewById(R.id.effect_btn);
        colorButton = rootView.findViewById(R.id.color_btn);
        cropButton = rootView.findViewById(R.id.crop_btn);
        backButton = rootView.findViewById(R.id.back_btn);
        applyButton = rootView.findViewById(R.id.apply_btn);
        doneButton = rootView.findViewById(R.id.done_btn);


        colorAdapter = new ColorAdapter(rootView.getContext());


        // The three layers are built in code, not inflated. The addView order below puts imageView
        // at the bottom, drawView above it and cropView on top.
        drawView = new SparklerView(rootView.getContext(),null);
        cropView = new CropImageView(rootView.getContext());
        imageView = new ImageView(rootView.getContext());

        canvasContainer = new RelativeLayout(rootView.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasContainer.setLayoutParams(layoutParams);
        zoomContainer.addView(canvasContainer);

        // One LayoutParams object, sized to the original bitmap, is shared by all three layers and
        // the container. It replaces the WRAP_CONTENT params set just above.
        RelativeLayout.LayoutParams imagelayoutParam = new RelativeLayout.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight());
        imagelayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        drawView.setLayoutParams(imagelayoutParam);
        cropView.setLayoutParams(imagelayoutParam);
        imageView.setLayoutParams(imagelayoutParam);
        canvasContainer.setLayoutParams(imagelayoutParam);
        imageView.setImageBitmap(originalBitmap);
        canvasContainer.addView(imageView);
        canvasContainer.addView(drawView);
        canvasContainer.addView(cropView);


        twoByThreeText = rootView.findViewById(R.id.twobythree);
        originalText = rootView.findViewById(R.id.OriginalText);
        squareText = rootView.findViewById(R.id.squarre);
        threeByFourText = rootView.findViewById(R.id.threebyfour);
        sixteenByNineText = rootView.findViewById(R.id.sixteenbynine);

        // The ratio labels route to onClick's aspect-ratio cases.
        twoByThreeText.setOnClickListener(this);
        originalText.setOnClickListener(this);
        squareText.setOnClickListener(this);
        threeByFourText.setOnClickListener(this);
        sixteenByNineText.setOnClickListener(this);

        effectList = rootView.findViewById(R.id.listviewEffect);
        // onItemClick later compares against this adapter's class to tell the effect list from the
        // colour list.
        EffectListAdapter eflAdapter= new EffectListAdapter(rootView.getContext());
        effectList.setAdapter(eflAdapter);
        effectList.setOnItemClickListener(this);



        colorSelector = rootView.findViewById(R.id.colorSelector);
        colorSelector.setAdapter(colorAdapter);
        colorSelector.setOnItemClickListener(this);

        brightnessButton.setOnClickListener(this);
        canvasContainer.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);



        // Set INVISIBLE rather than GONE, so it keeps its layout space until hideAllViews first
        // runs.
        brightnessSeekBar = rootView.findViewById(R.id.brightnessSeek);
        brightnessSeekBar.setMax((brightnessMax - brightnessMin) / brightnessStep);
        brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
        brightnessSeekBar.setThumbColor(Color.parseColor("#ff0099cc"),Color.parseColor("#ff0099cc"));
        brightnessSeekBar.setScrubberColor(Color.parseColor("#ff0099cc"));
        brightnessSeekBar.invalidate();
        brightnessSeekBar.setOnProgressChangeListener(this);
        brightnessSeekBar.setVisibility(View.INVISIBLE);



        drawSeekBar = rootView.findViewById(R.id.seekSize);
        // Max is 90 and progress starts at 10. The listener is attached afterwards, so this
        // setProgress leaves brushSize unchanged.
        drawSeekBar.setMax((sizeMax - sizeMin) / sizeScale);
        drawSeekBar.setProgress(sizeMin);
        drawSeekBar.setThumbColor(Color.parseColor("#ff669900"),Color.parseColor("#ff669900"));
        drawSeekBar.setScrubberColor(Color.parseColor("#ff669900"));
        drawSeekBar.invalidate();
        drawSeekBar.setOnProgressChangeListener(this);
        drawSeekBar.setVisibility(View.VISIBLE);

        // 300 ms after the view is created, ApplyEffectTask(10) tints the sparkles with
        // ColorAdapter.colors[10], so a colour is in place before the user picks one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new ApplyEffectTask(10).execute();
            }
        }, 300);
        return rootView;
    }

    TextView twoByThreeText;
    TextView originalText;
    TextView squareText;
    TextView threeByFourText;
    TextView sixteenByNineText;
    /**
     * Holds the three layers; crop and Apply both snapshot its drawing cache.
     */
    RelativeLayout canvasContainer;


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps from both lists arrive here. The effect list is recognised by comparing adapter
        // classes with a freshly built EffectListAdapter, and any other list is treated as the
        // colour list.
        Class clz = adapterView.getAdapter().getClass();
        EffectListAdapter eflAdapter = new EffectListAdapter(rootView.getContext());
        if (clz == eflAdapter.getClass()) {
            // Positions 0 to 6 map to fragments. Position 7 passes this check but matches no case,
            // so newFragment stays null and nothing is committed.
            if (position < 8) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment newFragment = null;
                switch (position) {

                    case 0:
                        newFragment = new RgbEffectFragment();
                        break;
                    case 1:
                        newFragment = new PixelEditFragment();
                        break;
                    case 2:
                        newFragment = new EffectFragmentR();
                        break;
                    case 3:
                        newFragment = new GlitchFragment();
                        break;
                    case 4:

                        newFragment = new BlurEffectFragment();

                        break;
                    case 5:

                        // Opens a fresh copy of this editor, whose onCreateView reassigns all the
                        // static views.
                        newFragment = new MagicEffectsFragment();
                        break;
                    case 6:
                        newFragment = new FireworkFragment();
                        break;

                }
                if (newFragment != null) {

                    // Committed without addToBackStack, so this fragment is replaced in the
                    // container rather than stacked.
                    transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                    transaction.commit();

                }
            }
        } else {
            // Colour taps: the position indexes ColorAdapter.colors inside ApplyEffectTask.
            new ApplyEffectTask(position).execute();
        }
    }


    /**
     * The progress dialog is a field initializer, so it appears as soon as the task is constructed
     * on the UI thread, before execute is called.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please Wait", "Saving your picture", true);
        String filePath = null;

        public SaveImageTask(Bitmap dstBmp, boolean flag) {
            bitmap = dstBmp;
            // Bitmap.copy gives the task its own mutable ARGB_8888 bitmap to write out.
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // Files go to a Temp folder named after the app name string, under external storage;
            // mkdirs also creates missing parent folders.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/Temp");
            if (!dir.exists()) {
                dir.mkdirs();
            }


            FileOutputStream stream = null;
            try {
                // The file name follows the pattern year_month_day_hour_minute_second.png, taken
                // from the current time.
                filePath = dir.getAbsolutePath()
                        + "/"
                        + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".png");
            } catch (Exception e) {
            }


            try {
                // filePath becomes null on any failure, including compress returning false, and
                // onPostExecute reads null as nothing saved.
                stream = new FileOutputStream(filePath);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) filePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                filePath = null;
            } finally {
                // If the stream never opened it is null here, and the Throwable catch absorbs the
                // NullPointerException from close.
                try {
                    stream.close();
                } catch (Throwable ignore) {
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Re-created while saving, this screen is detached and its dialog's window gone.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            // Nothing was saved: the editor stays open.
            if (filePath == null) return;
            // The media scan and the FinalSaveActivity launch both receive the absolute path.
            scanMedia(filePath);

            Intent intent = new Intent(getActivity(), FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", filePath);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Recolours the sparkle sprites off the UI thread behind a modal dialog. effectIndex indexes
     * ColorAdapter.colors, except 100, which keeps the current red, green and blue.
     */
    public class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        int effectIndex;
        ProgressDialog progressDialog;

        public ApplyEffectTask(int index) {
            effectIndex = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (effectIndex != 100) {
                // parseHexColor runs three times on the same entry, taking components 0, 1 and 2
                // in turn. The index must lie within ColorAdapter.colors.
                red = ColorAdapter.parseHexColor(ColorAdapter.colors[effectIndex])[0];
                green = ColorAdapter.parseHexColor(ColorAdapter.colors[effectIndex])[1];
                blue = ColorAdapter.parseHexColor(ColorAdapter.colors[effectIndex])[2];
            }

            // Order matters here: paints are reset, the colour set and the source sprites tinted,
            // and only then are the static rotated sprites rebuilt.
            drawView.initPaints();
            drawView.setSparkleColor(red,green,blue);
            drawView.tintSourceSprites(red,green,blue);
            SparklerView.createRotatedSprites();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; it redraws the drawing layer and closes the dialog created in
            // onPreExecute.
            drawView.invalidate();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable and built on the root view's context, so the user waits until the
            // sprites are rebuilt.
            progressDialog = new ProgressDialog(rootView.getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait:");
            progressDialog.show();
        }
    }
}
