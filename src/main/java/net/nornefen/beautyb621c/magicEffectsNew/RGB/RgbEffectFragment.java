/*
 * Lets the user edit a picture's red, green and blue channels through three curve views, compare
 * the result with the original, and save it. onCreateView takes the bitmap from BitmapHolder into
 * the shared RgbBitmaps slots and wires the channel radio buttons, reset, an A/B compare button
 * and a strip of other effects. The inner ChannelListener tracks the active channel in RgbState,
 * switching which curve is visible and storing the hidden curves' point arrays there. Apply copies
 * the working bitmap onto the image, snapshots the view's drawing cache, and hands that snapshot
 * to SaveBitmapTask, which writes a PNG in the background and then opens the final-save screen.
 * mainImage, effectChanged and the effect-list views are static, so every instance of this
 * fragment and the inner listener share them.
 */
package net.nornefen.beautyb621c.magicEffectsNew.RGB;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.colorrgb_ndk.RGBColorChangeR;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.glitch.ui.GlitchFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.BlurEffectFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.EffectFragmentR;
import net.nornefen.beautyb621c.magicEffectsNew.tools.EffectListAdapter;
import net.nornefen.beautyb621c.magicEffectsNew.tools.FireworkFragment;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.magicEffectsNew.tools.MagicEffectsFragment;
import net.nornefen.beautyb621c.magicEffectsNew.tools.PixelEditFragment;

@SuppressLint("NewApi")
public class RgbEffectFragment extends Fragment implements OnClickListener, OnItemClickListener {

    View rootView;
    ImageView backButton;
    ImageView applyButton;
    ImageView effectButton;
    /**
     * Static, so the inner listener reaches it; each new onCreateView overwrites it with that
     * instance's view.
     */
    public static ImageView mainImage;
    public static ConstraintLayout effectListLayout;
    public static HorizontalListView effectListView;
    SinWave redCurve;
    SinWave greenCurve;
    SinWave blueCurve;
    RadioButton redButton;
    RadioButton greenButton;
    RadioButton blueButton;
    ImageView resetButton;
    ImageView abToggleButton;
    /**
     * Copy of the working bitmap that is put on the image view when Apply is pressed.
     */
    Bitmap appliedBitmap;
    /**
     * Snapshot of the image view as drawn, taken from its drawing cache; this is what gets saved,
     * at the view's size rather than the bitmap's.
     */
    Bitmap savedBitmap;
    /**
     * Set by any channel button click; on Apply it triggers applySavedEffect once and is then
     * cleared. Reset with a colorMode outside 1 to 3 clears it.
     */
    public static boolean effectChanged;

    public RgbEffectFragment() {
    }

    /**
     * Asks the media scanner to index the saved file; the MIME type and completion callback are
     * both passed as null.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the strip of other effects; Apply hides it again.
            case R.id.effect_btn:
                effectListLayout.setVisibility(View.VISIBLE);
                return;

            case R.id.apply_btn:
                effectListLayout.setVisibility(View.GONE);
                // The working bitmap is copied and shown first, so the drawing cache read below
                // renders the edited result rather than whatever the view held before.
                appliedBitmap = RgbBitmaps.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                mainImage.setImageBitmap(appliedBitmap);
                // Drops any old cache so getDrawingCache renders the bitmap just set instead of a
                // stale image.
                mainImage.destroyDrawingCache();
                mainImage.setDrawingCacheEnabled(true);
                mainImage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // Copied because disabling the cache on the next line releases the cache bitmap.
                savedBitmap = mainImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                mainImage.setDrawingCacheEnabled(false);

                // The task copies savedBitmap again, shows a progress dialog at once, and on
                // success leaves for FinalSaveActivity.
                new SaveBitmapTask(savedBitmap, true).execute(new Void[0]);

                // A fresh ChannelListener works here because it reads the outer fragment's curves
                // and buttons; applySavedEffect resets the curves and returns the UI to the red
                // channel.
                if (effectChanged) {
                    new ChannelListener().applySavedEffect();
                    effectChanged = false;
                    return;
                }
                return;

            case R.id.back_btn:
                getActivity().onBackPressed();
                return;

            default:
                return;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
        
        rootView = inflater.inflate(R.layout.magic_frag_rgbnew, container, false);
        // Locked to portrait; the curve views and image layout come from one portrait layout.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applyButton = (ImageView) rootView.findViewById(R.id.apply_btn);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        mainImage = (ImageView) rootView.findViewById(R.id.imageViewRGB);
        // BitmapHolder must already hold a bitmap when this screen opens, since copy() is called
        // on it just below.
        RgbBitmaps.sourceBitmap = BitmapHolder.getBitmap();
        mainImage.setImageBitmap(RgbBitmaps.sourceBitmap);

        // Both slots end as mutable ARGB_8888 copies, so edits never reach the bitmap in
        // BitmapHolder; the view keeps showing the held bitmap until a channel, reset or compare
        // action replaces it.
        RgbBitmaps.workingBitmap = RgbBitmaps.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        RgbBitmaps.sourceBitmap = RgbBitmaps.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        RgbBitmaps.workingBitmap = RgbBitmaps.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);

        redCurve = (SinWave) rootView.findViewById(R.id.drawcurve_red);
        greenCurve = (SinWave) rootView.findViewById(R.id.drawcurve_green);
        blueCurve = (SinWave) rootView.findViewById(R.id.drawcurve_blue);

        // Channel codes used throughout: red is 1, green 2, blue 3. The red curve is the one the
        // screen starts on.
        RgbState.colorMode = 1;

        redButton = (RadioButton) rootView.findViewById(R.id.red_button);
        // Each control gets its own ChannelListener; the listeners hold no state of their own and
        // share it through RgbState and the outer fragment's fields.
        redButton.setOnClickListener(new ChannelListener());
        greenButton = (RadioButton) rootView.findViewById(R.id.green_button);
        greenButton.setOnClickListener(new ChannelListener());
        blueButton = (RadioButton) rootView.findViewById(R.id.blue_button);
        blueButton.setOnClickListener(new ChannelListener());
        resetButton = (ImageView) rootView.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(new ChannelListener());
        abToggleButton = (ImageView) rootView.findViewById(R.id.rgbAorB);
        // A touch listener rather than a click listener, so both the press and the release of the
        // compare button are seen.
        abToggleButton.setOnTouchListener(new ChannelListener());

        effectButton = (ImageView) rootView.findViewById(R.id.effect_btn);
        effectListLayout = (ConstraintLayout) rootView.findViewById(R.id.EffectlistLayout);
        effectListView = (HorizontalListView) rootView.findViewById(R.id.listviewEffect);
        effectListView.setAdapter(new EffectListAdapter(rootView.getContext()));
        // Item clicks open another effect screen in place of this one.
        effectListView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Only clicks from an EffectListAdapter at positions below 8 are handled. Positions without a
     * case leave newFragment null, so nothing is committed. For example, position 4 swaps in
     * BlurEffectFragment.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment newFragment = null;
        // Compared by exact class, so an adapter of a subclass would not match.
        Class adapter = parent.getAdapter().getClass();
        if (adapter == EffectListAdapter.class && position < 8) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            switch (position) {
                case 3:
                    newFragment = new GlitchFragment();
                    break;
                case 0:
                    // Position 0 opens a fresh copy of this screen, which reloads the held bitmap.
                    newFragment = new RgbEffectFragment();
                    break;
                case 1:
                    newFragment = new PixelEditFragment();
                    break;
                case 2:
                    newFragment = new EffectFragmentR();
                    break;
                case 4:
                    newFragment = new BlurEffectFragment();
                    break;
                case 5:
                    newFragment = new MagicEffectsFragment();
                    break;
                case 6:
                    newFragment = new FireworkFragment();
                    break;

            }
            if (newFragment != null) {
                // Replaces whatever is in the fragFrames container, this fragment included, under
                // one shared tag.
                fragmentTransaction.replace(R.id.fragFrames, newFragment, "NewFragmentTag");
                fragmentTransaction.commit();
                return;
            }
        }
    }

    /**
     * Handles the channel radio buttons, the reset button and the compare button, and restores the
     * curves after Apply. It keeps no fields of its own, so any instance behaves the same.
     */
    public class ChannelListener implements OnClickListener, OnTouchListener {
        // Pressing shows the original bitmap, releasing shows the edited one
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Returns true only for down and up so the view keeps receiving the gesture; other
            // actions return false and leave the image as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    RgbEffectFragment.mainImage.setImageBitmap(RgbBitmaps.sourceBitmap);
                    RgbEffectFragment.this.abToggleButton.setImageResource(R.drawable.aorbhover);
                    break;
                case MotionEvent.ACTION_UP:
                    RgbEffectFragment.mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                    RgbEffectFragment.this.abToggleButton.setImageResource(R.drawable.aorb);
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Each channel case shows only its own curve, puts the working bitmap back on screen,
         * stores the two hidden curves' point arrays in RgbState, and sets colorMode to its
         * channel code. The arrays are stored by reference, so later edits on a curve change what
         * RgbState holds.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.red_button:
                    effectChanged = true;
                    redCurve.setVisibility(View.VISIBLE);
                    greenCurve.setVisibility(View.GONE);
                    blueCurve.setVisibility(View.GONE);
                    RgbEffectFragment.mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                    // The red curve's own points are not stored here; only the two curves being
                    // hidden are.
                    RgbState.greenPoints = greenCurve.points;
                    RgbState.bluePoints = blueCurve.points;
                    RgbState.selectedIndex = 100;
                    RgbState.colorMode = 1;
                    redCurve.invalidate();
                    break;
                case R.id.green_button:
                    effectChanged = true;
                    RgbEffectFragment.this.redCurve.setVisibility(View.GONE);
                    RgbEffectFragment.this.greenCurve.setVisibility(View.VISIBLE);
                    RgbEffectFragment.this.blueCurve.setVisibility(View.GONE);
                    RgbEffectFragment.mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                    RgbState.redPoints = RgbEffectFragment.this.redCurve.points;
                    RgbState.bluePoints = RgbEffectFragment.this.blueCurve.points;
                    RgbState.selectedIndex = 100;
                    RgbState.colorMode = 2;
                    // Read by applySavedEffect to decide whether the green curve needs resetting
                    // after Apply.
                    RgbState.greenVisited = true;
                    RgbEffectFragment.this.greenCurve.invalidate();
                    break;
                case R.id.blue_button:
                    effectChanged = true;
                    redCurve.setVisibility(View.GONE);
                    greenCurve.setVisibility(View.GONE);
                    blueCurve.setVisibility(View.VISIBLE);
                    mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                    RgbState.redPoints = redCurve.points;
                    RgbState.greenPoints = greenCurve.points;
                    RgbState.selectedIndex = 100;
                    RgbState.colorMode = 3;
                    // Read by applySavedEffect to decide whether the blue curve needs resetting
                    // after Apply.
                    RgbState.blueVisited = true;
                    blueCurve.invalidate();
                    break;
                // Only the curve of the active channel is reset, chosen by colorMode; a mode
                // outside 1 to 3 resets no curve and clears effectChanged.
                case R.id.reset_btn:
                    switch (RgbState.colorMode) {
                        case 1:
                            redCurve.reset();
                            break;
                        case 2:
                            greenCurve.reset();
                            break;
                        case 3:
                            blueCurve.reset();
                            break;
                        default:
                            effectChanged = false;
                            break;
                    }
                    // This call runs whatever colorMode was, then the working bitmap is put back
                    // on screen.
                    RGBColorChangeR.a(RgbBitmaps.sourceBitmap, RgbBitmaps.workingBitmap,127);
                    mainImage.setImageBitmap(RgbBitmaps.workingBitmap);
                    break;
                default:
                    // Any other view clears effectChanged.
                    effectChanged = false;
                    break;
            }
        }

        /**
         * Does nothing unless all three curves exist. Red is always reset, while green and blue
         * are reset only if their channel was visited, each reset followed by the same
         * RGBColorChangeR.a call. The UI then returns to red with all three point arrays stored in
         * RgbState. The visited flags are left as they are.
         */
        public void applySavedEffect() {
            if (redCurve != null && greenCurve != null && blueCurve != null) {
                redCurve.reset();
                RGBColorChangeR.a(RgbBitmaps.sourceBitmap, RgbBitmaps.workingBitmap,127);
                if (RgbState.greenVisited) {
                    greenCurve.reset();
                    RGBColorChangeR.a(RgbBitmaps.sourceBitmap, RgbBitmaps.workingBitmap,127);
                }
                if (RgbState.blueVisited) {
                    blueCurve.reset();
                    RGBColorChangeR.a(RgbBitmaps.sourceBitmap, RgbBitmaps.workingBitmap,127);
                }
                redButton.setChecked(true);
                redCurve.setVisibility(View.VISIBLE);
                greenCurve.setVisibility(View.GONE);
                blueCurve.setVisibility(View.GONE);
                RgbState.redPoints = redCurve.points;
                RgbState.greenPoints = greenCurve.points;
                RgbState.bluePoints = blueCurve.points;
                RgbState.selectedIndex = 100;
                RgbState.colorMode = 1;
                redCurve.invalidate();
            }
        }
    }

    /**
     * Writes one bitmap as a PNG into a Temp folder named after the app under external storage,
     * then scans it and opens FinalSaveActivity with its path. A null filePath marks failure.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        String filePath = null;
        /**
         * Created in a field initializer, so the dialog appears when the task is constructed on
         * the UI thread; onPostExecute dismisses it.
         */
        private ProgressDialog progressDialog = ProgressDialog.show(RgbEffectFragment.this.getActivity(), "Please Wait", "Saving your picture", true);



        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // Builds external storage root, then the app_name string, then Temp.
            File dir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append("/").append(RgbEffectFragment.this.getResources().getString(R.string.app_name)).append("/Temp").toString());
            // The folder is created on first save; the result of mkdirs is not checked.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String imgName = null;
            try {
                // Names have one-second resolution, so two saves within the same second share a
                // path and the later one overwrites the earlier.
                imgName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                filePath = new StringBuilder(String.valueOf(dir.getAbsolutePath())).append("/").append(imgName).append(".png").toString();
            } catch (Exception e) {
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(filePath);
                // PNG is lossless, so the quality value has no effect; a false from compress or
                // any exception sets filePath to null, which onPostExecute reads as failure.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) filePath = null;
            } catch (Exception e2) {
                e2.printStackTrace();
                filePath = null;
            } finally {
                try {
                    // If the stream never opened, close throws, and the catch of Throwable
                    // swallows that.
                    fileOutputStream.close();
                } catch (Throwable th) {
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Re-created while saving, this screen is detached and its dialog's window gone.
            if (RgbEffectFragment.this.getActivity() == null) return;
            // Dismissed before the failure check, so the dialog closes whether or not saving
            // worked.
            progressDialog.dismiss();
            // Nothing was saved: the editor stays open.
            if (filePath == null) return;
            // Scanned before leaving so the new file can be found by other apps.
            RgbEffectFragment.this.scanFile(filePath);

            // The final screen gets only the path, under the FILE_NAME extra.
            Intent finalScreenIntent = new Intent(RgbEffectFragment.this.getActivity(), FinalSaveActivity.class);
            finalScreenIntent.putExtra("FILE_NAME", filePath);
            RgbEffectFragment.this.startActivity(finalScreenIntent);
        }

        /**
         * Copies the bitmap, so later changes to the caller's bitmap do not alter what is saved;
         * the boolean argument is not read.
         */
        public SaveBitmapTask(Bitmap bitmap,boolean isRgb) {
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }
}
