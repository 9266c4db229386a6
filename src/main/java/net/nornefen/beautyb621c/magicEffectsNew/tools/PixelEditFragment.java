/*
 * Runs a pixelate editor that stacks a pixelated copy of the held bitmap, a DrawingView layer and
 * a crop view in one container. It switches tools by toggling which layers and controls are
 * visible, and saves the composited container as a PNG. The pixel bar re-pixelates currentBitmap.
 * The eraser tool paints original pixels over the pixelated image through the DrawingView, and the
 * draw tool clears them again. Crop replaces currentBitmap with the cropped image and resizes all
 * three layers to it, and effect list items replace this fragment with another screen.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.glitch.ui.GlitchFragment;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PixelEditFragment extends Fragment implements
        DiscreteSeekBar.OnProgressChangeListener ,View.OnClickListener, AdapterView.OnItemClickListener {
    public RelativeLayout zoomContainer;
    RelativeLayout canvasContainer;
    View rootView;
   /**
    * Asks the media scanner to index the new file so it becomes visible to other apps; no
    * completion callback is passed.
    */
   private void scanSavedFile(String filePath) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);


    }
    /**
     * Views and seek bars are held in static fields, so a newly created instance of this fragment
     * overwrites the ones an earlier instance set.
     */
    public static ImageView pixelatedImage;
    /**
     * Left empty: sizes are applied only in onStopTrackingTouch, so a drag re-pixelates once, when
     * the bar is released.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
    }
    public static  DiscreteSeekBar pixelSeekBar ;
    public static  DiscreteSeekBar drawSeekBar ;
    public static DrawingView drawView;
    private Bitmap currentBitmap;
    private Bitmap resultBitmap;
    public static ConstraintLayout effectListLayout;
   public static HorizontalListView effectList;
     public static ImageView applyButton;
    public static ImageView effectButton;
    public static ImageView pixelButton;
    public  static  ImageView  eraserButton;public static ImageView cropButton;
    public static  ImageView drawButton;
    public static ImageView backButton;
    public static com.bramerel.basic.tl.cr.v.CropImageView cropView;
    public static ConstraintLayout cropRatioLayout;
    TextView ratio23Text;
    TextView originalText;
    TextView squareText;
    TextView ratio34Text;
    TextView ratio169Text;
    public static ImageView doneButton;
    /**
     * Progress maps to a size as min + progress * step, and each bar's max is (max - min) / step,
     * so the draw bar spans 12..50 px and the pixel bar 3..40.
     */
    int drawSizeStep=1;
    int drawSizeMax=50;
    int drawSizeMin=12;
    int pixelSizeStep=1;
    int pixelSizeMax=40;
    int pixelSizeMin=3;
    /**
     * Last pixel size picked, starting at 8; it is written to PixelUtils.pixelSize before every
     * pixelate call in this class.
     */
    int pixelLevel=8;

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {



        // Example: progress 5 gives a 17 px brush and a 15 px guide, keeping the guide 2 px
        // narrower as setupPaints does.
        if (seekBar == drawSeekBar)
        {
            int number = drawSizeMin + seekBar.getProgress() * drawSizeStep ;
            drawView.brushPaint.setStrokeWidth(number);
            drawView.guidePaint.setStrokeWidth(number-2);
        }
        else
            if (seekBar == pixelSeekBar)

         {
            // Example: progress 10 gives size 13. Pixelation always starts from currentBitmap, so
            // repeated changes do not compound.
            int number = pixelSizeMin + seekBar.getProgress() * pixelSizeStep ;
            Bitmap textureBitmap = null;

            if (number >0)
            {
                // The size is stored in the static PixelUtils.pixelSize before pixelate is called,
                // the same order used in onCreateView and in the done_btn case.
                PixelUtils.pixelSize=number;
                // Kept so the done_btn case pixelates the cropped image at the same size.
                pixelLevel=number;

                textureBitmap = PixelUtils.pixelate(currentBitmap,6);
            }
            else
            {
                textureBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
             // Only the bottom image changes; strokes already in the DrawingView layer stay on top
             // of it.
             pixelatedImage.setImageBitmap(textureBitmap);



        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ratio buttons only change the crop frame; nothing is cropped until done_btn.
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
                case R.id.twobythree:
                    cropView.setAspectRatio(3,2);
                    cropView.setFixedAspectRatio(true);

                    break;
                case R.id.OriginalText:
                    cropView.setFixedAspectRatio(false);
                    break;
            case R.id.back_btn:getActivity().onBackPressed();break;
            // Draw mode: setupPaints returns the brush to CLEAR, so strokes remove pixels the
            // eraser painted and let the pixelated image show through again.
            case R.id.draw_btn:
                drawSeekBar.setThumbColor(Color.parseColor("#ff669900"), Color.parseColor("#ff669900"));
                drawSeekBar.setScrubberColor(Color.parseColor("#ff669900"));
                drawSeekBar.invalidate();
                effectListLayout.setVisibility(View.INVISIBLE);
                drawSeekBar.setVisibility(View.VISIBLE);
                pixelSeekBar.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.INVISIBLE);
                cropRatioLayout.setVisibility(View.INVISIBLE);
                drawView.setupPaints();
                doneButton.setVisibility(View.INVISIBLE);
                pixelatedImage.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                applyButton.setVisibility(View.VISIBLE);
                break;
            // Crop mode grabs the plain, un-pixelated bitmap through the drawing cache, so the crop
            // view gets the image as it is laid out on screen; the pixelated image is put back.
            case R.id.crop_btn:
                applyButton.setVisibility(View.INVISIBLE);
                effectListLayout.setVisibility(View.INVISIBLE);
                drawSeekBar.setVisibility(View.INVISIBLE);
                pixelSeekBar.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                drawView.setVisibility(View.INVISIBLE);
                android.graphics.drawable.Drawable pixelated = pixelatedImage.getDrawable();
                pixelatedImage.setImageBitmap(currentBitmap);
                pixelatedImage.setDrawingCacheEnabled(true);
                // The capture is copied before the cache is disabled on the next line, because
                // disabling it discards the cached bitmap.
                Bitmap interMediateBitmap= Bitmap.createBitmap(pixelatedImage.getDrawingCache());
                pixelatedImage.setDrawingCacheEnabled(false);
                pixelatedImage.setImageDrawable(pixelated);



                cropView.setImageBitmap(interMediateBitmap);
                cropView.setVisibility(View.VISIBLE);
                pixelatedImage.setVisibility(View.INVISIBLE);
                cropRatioLayout.setVisibility(View.VISIBLE);
                // Crop stays unclickable until done_btn or another tool button turns it back on,
                // so crop mode cannot be entered twice.
                cropButton.setClickable(false);

                break;
            // Applies the crop. All three layers are resized to the cropped image's pixel size,
            // and if that differs from the old size the DrawingView's onSizeChanged reallocates
            // its layer, dropping earlier strokes.
            case R.id.done_btn:
                applyButton.setVisibility(ImageView.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        cropView.getCroppedImage().getWidth(), cropView.getCroppedImage().getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                PixelUtils.pixelSize=pixelLevel;
                pixelatedImage.setLayoutParams(params);
                drawView.setLayoutParams(params);
                cropView.setLayoutParams(params);
                // From here on the cropped image is the base for every later pixelation and crop.
                currentBitmap = cropView.getCroppedImage();

                doneButton.setVisibility(View.INVISIBLE);
                pixelatedImage.setImageBitmap(PixelUtils.pixelate(currentBitmap,6));
                // The eraser shader keeps sampling the bitmap it was built from until
                // useBitmapBrush runs again, which the eraser_btn case does.
                drawView.sourceBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Skips replaying the finished stroke on the next draw, since that stroke was made
                // on the uncropped image.
                drawView.firstFrame = true;
                drawView.invalidate();
                doneButton.setVisibility(View.INVISIBLE);
                cropRatioLayout.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.INVISIBLE);
                pixelatedImage.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                pixelSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.effect_btn:
                drawSeekBar.setVisibility(View.INVISIBLE);
                pixelSeekBar.setVisibility(View.INVISIBLE);
                effectListLayout.setVisibility(View.VISIBLE);
                cropView.setVisibility(View.INVISIBLE);
                cropRatioLayout.setVisibility(View.INVISIBLE);
                pixelatedImage.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                doneButton.setVisibility(View.INVISIBLE);
                applyButton.setVisibility(View.VISIBLE);
                break;
            // Eraser mode: the brush copies pixels of drawView.sourceBitmap, the unpixelated
            // image, over the pixelated one; a different thumb colour marks it apart from draw
            // mode.
            case  R.id.eraser_btn:
                drawSeekBar.setThumbColor(Color.parseColor("#ffcc0000"), Color.parseColor("#ffcc0000"));
                drawSeekBar.setScrubberColor(Color.parseColor("#ffcc0000"));
                drawSeekBar.invalidate();
                effectListLayout.setVisibility(View.INVISIBLE);
                drawSeekBar.setVisibility(View.VISIBLE);
                pixelSeekBar.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.INVISIBLE);
                drawView.useBitmapBrush();

                cropRatioLayout.setVisibility(View.INVISIBLE);
                pixelatedImage.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                applyButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.pixel_btn:
                effectListLayout.setVisibility(View.INVISIBLE);
                drawSeekBar.setVisibility(View.INVISIBLE);
                pixelSeekBar.setVisibility(View.VISIBLE);
                cropView.setVisibility(View.INVISIBLE);
                cropRatioLayout.setVisibility(View.INVISIBLE);
                pixelatedImage.setVisibility(View.VISIBLE);
                drawView.setVisibility(View.VISIBLE);
                cropButton.setClickable(true);
                doneButton.setVisibility(View.INVISIBLE);
                applyButton.setVisibility(View.VISIBLE);
                break;
            // Apply: the old cache is destroyed first so a stale capture is not reused. A fresh
            // cache of canvasContainer then composites the pixelated image with the DrawingView
            // layer as shown, and it is copied before the cache is switched off.
            case R.id.apply_btn:

                canvasContainer.destroyDrawingCache();
                canvasContainer.setDrawingCacheEnabled(true);
                canvasContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                resultBitmap = canvasContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                canvasContainer.setDrawingCacheEnabled(false);

                new  SaveBitmapTask(resultBitmap, true).execute();
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the size of the screen
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        rootView = inflater.inflate(R.layout.magic_frag_pixellatenew, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);





        // The layers created below are sized to this bitmap's pixel dimensions, not to the screen.
        currentBitmap = BitmapHolder.getBitmap();
        drawSeekBar = rootView.findViewById(R.id.seekDrawSize);
        drawSeekBar.setMax((drawSizeMax-drawSizeMin)/drawSizeStep);
        // Progress 5 and 10 map to 17 px and 13 px, but neither is applied until a bar is
        // released: the brush starts at setupPaints' 25 px and the image at pixelLevel 8.
        drawSeekBar.setProgress(5);

        drawSeekBar.setThumbColor(Color.parseColor("#ff669900"), Color.parseColor("#ff669900"));
        drawSeekBar.setScrubberColor(Color.parseColor("#ff669900"));
        drawSeekBar.invalidate();
        pixelSeekBar = rootView.findViewById(R.id.seekPixelSize);
        pixelSeekBar.setMax((pixelSizeMax-pixelSizeMin)/pixelSizeStep);
        pixelSeekBar.setProgress(10);
        pixelSeekBar.setThumbColor(Color.parseColor("#ff0099cc"), Color.parseColor("#ff0099cc"));
        pixelSeekBar.setScrubberColor(Color.parseColor("#ff0099cc"));
        pixelSeekBar.invalidate();
        pixelSeekBar.setOnProgressChangeListener(this);
        drawSeekBar.setOnProgressChangeListener(this);

        pixelSeekBar.setVisibility(View.VISIBLE);
        drawSeekBar.setVisibility(View.INVISIBLE);
        effectListLayout =  rootView.findViewById(R.id.EffectlistLayout);
        backButton = rootView.findViewById(R.id.back_btn);
        cropRatioLayout = rootView.findViewById(R.id.cropRatioLAyout);
        zoomContainer = rootView.findViewById(R.id.zoom_container);


        applyButton = rootView.findViewById(R.id.apply_btn);
        effectButton = rootView.findViewById(R.id.effect_btn);
        pixelButton = rootView.findViewById(R.id.pixel_btn);

        eraserButton = rootView.findViewById(R.id.eraser_btn);
        cropButton = rootView.findViewById(R.id.crop_btn);
        drawButton = rootView.findViewById(R.id.draw_btn);
        doneButton = rootView.findViewById(R.id.done_btn);

       drawView = new DrawingView(rootView.getContext(), currentBitmap);
        pixelatedImage = new ImageView(rootView.getContext());
        canvasContainer = new RelativeLayout(rootView.getContext());
        cropView = new com.bramerel.basic.tl.cr.v.CropImageView(rootView.getContext());
        // The container is centred between the header and listLayout inside the zoom container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.listLayout);

        layoutParams.addRule(RelativeLayout.BELOW, R.id.header);
        canvasContainer.setLayoutParams(layoutParams);
        zoomContainer.addView(canvasContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
               currentBitmap.getWidth(),
                currentBitmap.getHeight()
        );
        // All three layers share one LayoutParams sized to the bitmap, so their pixel coordinates
        // line up with the bitmap brush's shader.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pixelatedImage.setLayoutParams(params);
        drawView.setLayoutParams(params);
        cropView.setLayoutParams(params);
        PixelUtils.pixelSize=pixelLevel;
        pixelatedImage.setImageBitmap(PixelUtils.pixelate(currentBitmap,6));

        // Child order sets the stacking: pixelated image at the bottom, DrawingView above it, crop
        // view on top.
        canvasContainer.addView(pixelatedImage);
        canvasContainer.addView(drawView);

        canvasContainer.addView(cropView);


        ratio23Text = rootView.findViewById(R.id.twobythree);
        originalText = rootView.findViewById(R.id.OriginalText);

        squareText = rootView.findViewById(R.id.squarre);
        ratio34Text = rootView.findViewById(R.id.threebyfour);
        ratio169Text = rootView.findViewById(R.id.sixteenbynine);
        ratio23Text.setOnClickListener(this);
        originalText.setOnClickListener(this);
        squareText.setOnClickListener(this);
        ratio34Text.setOnClickListener(this);
        ratio169Text.setOnClickListener(this);

        doneButton.setOnClickListener(this);
        effectList = rootView.findViewById(R.id.listviewEffect);
           // onItemClick acts only when the clicked list's adapter is of this class.
           EffectListAdapter adapter = new EffectListAdapter(rootView.getContext());
           effectList.setAdapter(adapter);
        effectList.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        pixelButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        return rootView;

    }
    /**
     * The constructor runs on the UI thread, where it shows the progress dialog and copies the
     * bitmap; only doInBackground runs off that thread.
     */
    class SaveBitmapTask  extends AsyncTask<Void, Void, Void> {

        Bitmap bmp = null;
        String filePath = null;
        private  android.app.ProgressDialog progressDialog;
        public SaveBitmapTask(Bitmap source, boolean o) {
            progressDialog = android.app.ProgressDialog.show(getActivity(), "Please Wait", "Saving your picture", true);

            bmp = source.copy(Bitmap.Config.ARGB_8888, true);

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // Files go to external storage under the app name's folder in Temp, created with its
            // parents on first use.
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/" + "Temp");
            if (!directory.exists()) {
                directory.mkdirs();
            }


            try {
                // The name has one-second resolution, so two saves within the same second write to
                // the same file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date date = new Date();
                filePath = directory.getAbsolutePath() + "/" + sdf.format(date) + ".png";
            } catch (Exception ex) {
            }
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(filePath);
                // PNG is lossless, so the quality value of 100 has no effect. A false return or
                // any exception leaves filePath null, which onPostExecute treats as failure.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) filePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                filePath = null;
            } finally {
                try {

                    // If the stream was never opened, fos is null here, and the Throwable catch
                    // absorbs the resulting error.
                    fos.close();
                } catch (Throwable ignore) {
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-created while saving, this screen is detached and its dialog's window gone.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            // Nothing was saved: the editor stays open.
            if (filePath == null) return;

            scanSavedFile(filePath);

            // The saved path is handed to FinalSaveActivity under the FILE_NAME key.
            Intent intent = new Intent(getActivity(), FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", filePath);

            startActivity(intent);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's class is compared with EffectListAdapter's, using a throwaway instance
        // only to obtain that class.
        Class<?> c = parent.getAdapter().getClass();


        EffectListAdapter adapter = new EffectListAdapter(rootView.getContext());

        if (c == adapter.getClass()) {

            Fragment newFragment = null;

            // Positions 0 to 6 each open a screen; 7 returns without a transaction, and 8 or above
            // does nothing. Position 1 builds a new instance of this fragment, which reloads
            // BitmapHolder's bitmap and overwrites the static views.
            if (position < 8) {

                if (position == 0)
                {
                    newFragment = new RgbEffectFragment();
                }
                else if (position == 1)
                {
                    newFragment = new PixelEditFragment();
                }
                else if (position == 2)
                {

                    newFragment = new EffectFragmentR();
                }
                else if (position == 3)
                {
                    newFragment = new GlitchFragment();

                }
                else if (position == 4)
                {
                    newFragment = new BlurEffectFragment();
                }
                else if (position == 5)
                {

                    newFragment = new MagicEffectsFragment();
                }
                else if (position == 6)
                {
                    newFragment = new FireworkFragment();
                }
                else
                {
                    return;
                }

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace removes the current fragment from fragFrames, and the transaction is not
                // added to the back stack.
                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                transaction.commit();
            }
        }
    }
}
