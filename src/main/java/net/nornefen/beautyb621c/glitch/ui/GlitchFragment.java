/*
 * Shape-glitch editing screen that shows the shared BitmapHolder.bitmap in a GlitchImageView, lets
 * the user pick a shape from a horizontal list and set an alpha, and can swap in other effect
 * fragments from an effect list that the effect button shows and hides. onCreateView must run
 * populateShapes before setupShapeList, because the adapter and the click handler both read the
 * same shapes list by position. Apply copies the view's drawing cache and passes the copy to
 * SaveImageTask. That task shows a progress dialog as soon as it is built and writes a timestamped
 * PNG on a background thread. Back on the UI thread, it asks the media scanner to index the file
 * and opens FinalSaveActivity with the path.
 */
package net.nornefen.beautyb621c.glitch.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.sticker.model.StickerInfo;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.BlurEffectFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.EffectFragmentR;
import net.nornefen.beautyb621c.magicEffectsNew.tools.EffectListAdapter;
import net.nornefen.beautyb621c.magicEffectsNew.tools.FireworkFragment;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.magicEffectsNew.tools.MagicEffectsFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.PixelEditFragment;
import net.nornefen.beautyb621c.magiceffects.glitchtriangle.views.GlitchImageView;

/**
 * Shape-glitch editor screen that draws on BitmapHolder.bitmap, saves the result as a
 * PNG and hands the file path to FinalSaveActivity.
 */
public class GlitchFragment extends Fragment {

    /**
     * Receives the chosen shape id, the alpha, undo and reset calls; its drawing cache is the
     * source of the image that Apply saves.
     */
    GlitchImageView glitchCanvas;

    SeekBar alphaSeekBar;

    ConstraintLayout alphaLayout;

    RecyclerView stickerList;

    ImageView applyButton, backButton, resetButton, undoButton;

    /**
     * Starts at 150, which is pushed to both the seek bar and the canvas at creation; afterwards
     * the seek bar updates it on every move.
     */
    private int alphaValue = 150;

    private net.nornefen.beautyb621c.sticker.adapter.StickerAdapter shapeAdapter;

    /**
     * Created in onCreateView and filled by populateShapes; a list position is the same index the
     * shape adapter reports on click.
     */
    private List<StickerInfo> shapes;

    /**
     * Each entry keeps the canvas shape id in resId and the thumbnail drawable in the order field;
     * the click handler reads only getResId. List order comes from the add order, not from the
     * ids: Diamond is added second with id 13, so tapping position 1 sends 13 to the canvas.
     */
    private void populateShapes(){

        StickerInfo stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(0);
        stickerInfo1.setOrder(R.drawable.trianglet);
        stickerInfo1.setLabel("Triangle");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(13);
        stickerInfo1.setOrder(R.drawable.diamond);
        stickerInfo1.setLabel("Diamond");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(1);
        stickerInfo1.setOrder(R.drawable.triangle_invertt);
        stickerInfo1.setLabel("Triangle Down");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(2);
        stickerInfo1.setOrder(R.drawable.squaret);
        stickerInfo1.setLabel("Square");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(3);
        stickerInfo1.setOrder(R.drawable.circlet);
        stickerInfo1.setLabel("Circle");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(4);
        stickerInfo1.setOrder(R.drawable.start);
        stickerInfo1.setLabel("Star");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(5);
        stickerInfo1.setOrder(R.drawable.rhombust);
        stickerInfo1.setLabel("Rhombus");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(6);
        stickerInfo1.setOrder(R.drawable.hexagont);
        stickerInfo1.setLabel("Hexagon");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(7);
        stickerInfo1.setOrder(R.drawable.heartt);
        stickerInfo1.setLabel("Heart");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(8);
        stickerInfo1.setOrder(R.drawable.line);
        stickerInfo1.setLabel("Line");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(9);
        stickerInfo1.setOrder(R.drawable.rectanglet);
        stickerInfo1.setLabel("Rectangle");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(10);
        stickerInfo1.setOrder(R.drawable.cross);
        stickerInfo1.setLabel("Cross");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(11);
        stickerInfo1.setOrder(R.drawable.plus);
        stickerInfo1.setLabel("Plus");
        shapes.add(stickerInfo1);

        stickerInfo1= new StickerInfo();
        stickerInfo1.setResId(12);
        stickerInfo1.setOrder(R.drawable.oval);
        stickerInfo1.setLabel("Oval");
        shapes.add(stickerInfo1);



    }

    /**
     * Passing null MIME types and a null callback lets the scanner infer the type from the file,
     * and nothing is notified when the scan ends.
     */
    private void scanMediaFile(String path){
        MediaScannerConnection.scanFile(getActivity(),new String[]{
                        path},
                null, null);
    }

    /**
     * Needs shapes already filled and stickerList already found; the adapter is given the same
     * list object, not a copy.
     */
    private void setupShapeList(){

        shapeAdapter = new net.nornefen.beautyb621c.sticker.adapter.StickerAdapter(shapes, getActivity());

        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getActivity());
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        stickerList.setLayoutManager(stickerLayoutManager);
        stickerList.setAdapter(shapeAdapter);
        shapeAdapter.setOnItemClickListener(new net.nornefen.beautyb621c.sticker.listener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes shapes directly, so the adapter's item order must match the
                // list order.
                glitchCanvas.setShapeId(shapes.get(position).getResId());


            }
        });




    }

    private View rootView;

    ImageView effectButton;

    private ConstraintLayout effectListLayout;

    private HorizontalListView effectListView;

    /**
     * 0 while the effect list is hidden and 1 while it is shown; only the effect button changes
     * it.
     */
    private int effectListOpen=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        rootView = inflater.inflate(R.layout.glitch_activity, container, false);

        glitchCanvas = (GlitchImageView) rootView.findViewById(R.id.signature_canvas);

        alphaSeekBar = (SeekBar) rootView.findViewById(R.id.sb_alpha);

        alphaLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_alpha);

        stickerList = (RecyclerView) rootView.findViewById(R.id.rv_stickers);

        // Kept hidden while the shape list is being set up.
        stickerList.setVisibility(View.GONE);

        // The cache must be enabled for the later getDrawingCache call in the Apply handler.
        glitchCanvas.setDrawingCacheEnabled(true);
        alphaSeekBar.setProgress(alphaValue);
        glitchCanvas.setAlphaValue(alphaValue);

        applyButton = (ImageView) rootView.findViewById(R.id.apply_btn);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        resetButton = (ImageView) rootView.findViewById(R.id.reset_btn);
        undoButton = (ImageView) rootView.findViewById(R.id.undo_btn);
        effectButton = (ImageView) rootView.findViewById(R.id.effect_btn);

        shapes = new ArrayList<>();



        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the value; the canvas gets it in onStopTrackingTouch, so
                // intermediate values during a drag never reach the canvas.
                alphaValue=progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                glitchCanvas.setAlphaValue(alphaValue);
            }
        });


        populateShapes();
        setupShapeList();

        // Only reads the shared bitmap; nothing in this class writes BitmapHolder.
        glitchCanvas.setImageBitmap(BitmapHolder.bitmap);

        glitchCanvas.setVisibility(View.VISIBLE);

        alphaLayout.setVisibility(View.VISIBLE);


        effectListLayout=(ConstraintLayout)rootView.findViewById(R.id.EffectlistLayout);
        effectListView=(HorizontalListView)rootView.findViewById(R.id.listviewEffect);

        EffectListAdapter effectListAdapter = new EffectListAdapter(rootView.getContext());
        effectListView.setAdapter(effectListAdapter);

        effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // An exact class comparison, so a subclass of EffectListAdapter would not pass
                // this check.
                if(parent.getAdapter().getClass()==EffectListAdapter.class)
                {
                    // Positions 8 and above are ignored. Below that, only positions 0 to 6 have a
                    // case, and each case replaces the fragFrames container with a new effect
                    // fragment under the same tag.
                    if(position<8){
                        Fragment newFragment;
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();

                        switch (position){
                            case 0:


                                newFragment = new RgbEffectFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();

                                break;

                            case 1:

                                newFragment = new PixelEditFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();

                                break;

                            case 2:


                                newFragment = new EffectFragmentR();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();

                                break;

                            case 3:

                                // Replaces this screen with a fresh instance that reloads
                                // BitmapHolder.bitmap, so shapes drawn here but not yet applied
                                // are not carried over.
                                newFragment = new GlitchFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();

                                break;

                            case 4:
                                newFragment = new BlurEffectFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();
                                break;

                            case 5:

                                newFragment = new MagicEffectsFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();

                                break;

                            case 6:
                                newFragment = new FireworkFragment();

                                transaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                                transaction.commit();
                                break;




                        }

                    }
                }


            }
        });

        // Shown only once its adapter and click listener are attached.
        stickerList.setVisibility(View.VISIBLE);

        // BACK AND RESET FUNCTIONS
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All reset logic lives in the canvas; this screen keeps no edit state of its own
                // beyond alpha.
                glitchCanvas.reset();

            }
        });


        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the canvas reports that no undo was done, the tap is treated as back and
                // leaves the screen.
                boolean is_undo_done = glitchCanvas.undo();

                if (!is_undo_done) {
                    getActivity().onBackPressed();

                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Destroying and re-enabling the cache forces a fresh capture of what the canvas
                // currently shows. The copy is taken before the cache is disabled on the next
                // lines, because disabling it discards the cached bitmap.
                glitchCanvas.destroyDrawingCache();
                glitchCanvas.setDrawingCacheEnabled(true);
                glitchCanvas.setDrawingCacheQuality(GlitchImageView.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap newBitmap = glitchCanvas.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                glitchCanvas.setDrawingCacheEnabled(false);

                // Building the task shows the progress dialog at once, so this must run on the UI
                // thread while the fragment is attached.
                new SaveImageTask(newBitmap, true).execute();

            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(effectListOpen==0) {
                    effectListLayout.setVisibility(View.VISIBLE);
                    effectListOpen=1;
                }else{
                    effectListLayout.setVisibility(View.INVISIBLE);
                    effectListOpen=0;

                }

            }
        });



        return rootView;
    }


    /**
     * An inner class that uses the fragment's activity and resources. The background step writes
     * filePath, and onPostExecute reads it; a null path means the save failed.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap = null;
        String filePath = null;
        /**
         * Initialized when the task object is built, so the dialog is already showing before
         * execute is called; only onPostExecute dismisses it.
         */
        private ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Please Wait", "Saving your picture", true);

        /**
         * Makes a second mutable copy, so the bitmap passed in is never the one that gets written.
         */
        public SaveImageTask(Bitmap bitmap, boolean showProgress) {

            // Work on a mutable copy of the bitmap
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Builds the folder as the external storage root, then the app_name string, then Temp,
            // and reads resources from the background thread.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() +"/" + getResources().getString(R.string.app_name) + "/Temp" );

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // If the folder still cannot be created, the problem surfaces when the file is
                // opened below, and that clears filePath.
                mediaStorageDir.mkdirs();
            }
            // Create a media file name
            try {
                // Names have one-second resolution and sort by time; a second save within the same
                // second gets the same name and replaces the first file.
                String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                filePath = mediaStorageDir.getAbsolutePath() + "/" + timeStamp + ".png";
            }catch (Exception ex){

            }


            FileOutputStream out = null;
            try {
                // A failed open or write leaves no path, so the post-execute step opens nothing.
                out = new FileOutputStream(filePath);
                // PNG is lossless, so the quality of 100 has no effect; a false return from
                // compress counts as a failed save.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) filePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                filePath = null;
            } finally {
                try {
                    // If the stream could not be opened, out is null, and the resulting exception
                    // is swallowed here along with any close error.
                    out.close();
                } catch (Throwable ignore) {
                }
            }
            // Returns nothing; the outcome travels through filePath.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-created while saving, this screen is detached and its dialog's window gone.
            if (getActivity() == null) return;

            //dissmiss progressbar
            progressDialog.dismiss();
            // A failed save ends here, after the dialog is already gone, so there is no scan and
            // no navigation.
            if (filePath == null) return;


            //Scan Pics so they show up in gallery
            scanMediaFile(filePath);

            // FinalSaveActivity receives the absolute PNG path under the FILE_NAME extra.
            Intent doneIntent = new Intent(getActivity(), FinalSaveActivity.class);

            doneIntent.putExtra("FILE_NAME", filePath);

            startActivity(doneIntent);

        }
    }
}
