/*
 * Presents the image held by BitmapHolder as an adjustable mirror and exports the result.
 * onCreateView wires the buttons and the effect list to this fragment and starts with
 * HorizontalMirrorLeft drawn into imageContainer. The four mirror buttons clear that container and
 * build another mirror into it, while the other buttons toggle the mirror and effect panels, set
 * crop ratios or go back. Apply snapshots what the container draws and passes it to SaveImageTask,
 * which writes a PNG off the main thread and then opens FinalSaveActivity on the saved path.
 * Tapping an effect-list item swaps this fragment for another editing fragment.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.bramerel.basic.tl.cr.v.CropImageView;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.glitch.ui.GlitchFragment;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;

@SuppressLint("NewApi")
public class BlurEffectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    View rootView;
    /**
     * sourceBitmap is read once per onCreateView and reused for every mirror rebuild; resultBitmap
     * keeps the last copy captured by Apply.
     */
    Bitmap sourceBitmap, resultBitmap;

    /**
     * These views are static, so each onCreateView, including the one for a new BlurEffectFragment
     * opened from the effect list, reassigns them for every instance of the class.
     */
    public static HorizontalListView effectListView;
    public static CropImageView cropView;
    public static ConstraintLayout mirrorSelectionLayout, effectListLayout;
    public static ImageView mirrorButton, magicButton,backButton, applyButton;
    public static RelativeLayout imageContainer;
    ImageView mirror1Button, mirror2Button, mirror3Button, mirror4Button;

    /**
     * Passes a single path with no MIME types and no completion callback, so the scan runs without
     * this fragment hearing back.
     */
    private void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{
                filePath}, null, null);
    }

    /**
     * Dispatches on view id: cases that only change panels, crop settings or navigation return at
     * once, while the four mirror cases break out so the container is invalidated after its
     * content is rebuilt.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.apply_btn:

                // Destroying first forces the cache to be rebuilt from what the container shows
                // now rather than from an earlier capture.
                imageContainer.destroyDrawingCache();
                imageContainer.setDrawingCacheEnabled(true);
                imageContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                //this is the new bitmap you can save it in sd card
                resultBitmap = imageContainer.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                // Caching is switched off only after the copy, because turning it off discards the
                // cache bitmap the copy was taken from.
                imageContainer.setDrawingCacheEnabled(false);
                // The task copies the bitmap again and shows its progress dialog in its
                // constructor, before execute starts the background write.
                new SaveImageTask(resultBitmap, true).execute();

                return;
            // Each mirror case empties the container first, because the mirror constructors add
            // their pane layout on top of whatever is already there.
            case R.id.Mirror1:
                imageContainer.removeAllViews();
                new HorizontalMirrorLeft(sourceBitmap, rootView.getContext(), imageContainer);
                break;
            case R.id.Mirror2:
                imageContainer.removeAllViews();
                new HorizontalMirrorRight(sourceBitmap, rootView.getContext(), imageContainer);
                break;
            case R.id.Mirror3:
                imageContainer.removeAllViews();
                new VerticalMirrorTop(sourceBitmap, rootView.getContext(), imageContainer);
                break;
            case R.id.Mirror4:
                imageContainer.removeAllViews();
                new VerticalMirrorBottom(sourceBitmap, rootView.getContext(), imageContainer);
                break;
            // Leaves navigation to the activity's back handling; nothing is saved.
            case R.id.back_btn:
                getActivity().onBackPressed();
                return;

            // Magic and mirror toggle the same two panels in opposite directions, so exactly one
            // of them is visible after either tap.
            case R.id.magic:
                mirrorSelectionLayout.setVisibility(View.INVISIBLE);
                effectListLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.mirror:
                mirrorSelectionLayout.setVisibility(View.VISIBLE);
                effectListLayout.setVisibility(View.INVISIBLE);
                return;

            // Each ratio case sets a ratio on cropView and locks it; the mirror panes are left
            // untouched, so no redraw follows.
            case R.id.squarre:
                cropView.setAspectRatio(1,1);
                cropView.setFixedAspectRatio(true);
                return;
            case R.id.twobythree:
                cropView.setAspectRatio(3,2);
                cropView.setFixedAspectRatio(true);
                return;
            case R.id.threebyfour:
                cropView.setAspectRatio(4,3);
                cropView.setFixedAspectRatio(true);
                return;
            case R.id.sixteenbynine:
                cropView.setAspectRatio(9,16);
                cropView.setFixedAspectRatio(true);
                return;
            default:
                return;
        }
        imageContainer.invalidate();

    }

    /**
     * Builds the view tree, stores view references in the static fields, registers this fragment
     * as click and item listener, and draws the default left mirror so the screen opens with
     * content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        rootView = inflater.inflate(R.layout.magic_frag_mirrornew, container, false);
        // Locks the host activity to portrait; nothing in this fragment releases the lock.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The mirror constructors call getWidth and getHeight on this bitmap, so it must be
        // non-null by the time the default mirror is built below.
        sourceBitmap = BitmapHolder.getBitmap();

        effectListLayout = rootView.findViewById(R.id.EffectlistLayout);
        magicButton = rootView.findViewById(R.id.magic);
        mirrorButton = rootView.findViewById(R.id.mirror);
        backButton = rootView.findViewById(R.id.back_btn);
        applyButton = rootView.findViewById(R.id.apply_btn);
        mirrorSelectionLayout = (ConstraintLayout) rootView.findViewById(R.id.MirrorSelectionLayout);
        // The mirror panel starts visible; the effect list layout keeps whatever visibility the
        // inflated layout gives it.
        mirrorSelectionLayout.setVisibility(View.VISIBLE);

        imageContainer = rootView.findViewById(R.id.imageViewMirror);
        // cropView is a fresh instance tied to this context rather than a view from the inflated
        // layout; only the ratio buttons configure it.
        cropView = new CropImageView(rootView.getContext());
        effectListView = rootView.findViewById(R.id.listviewEffect);
        effectListView.setAdapter(new EffectListAdapter(rootView.getContext()));
        effectListView.setOnItemClickListener(this);

        magicButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);

        mirror1Button = rootView.findViewById(R.id.Mirror1);
        mirror1Button.setOnClickListener(this);

        mirror2Button = rootView.findViewById(R.id.Mirror2);
        mirror2Button.setOnClickListener(this);

        mirror3Button = rootView.findViewById(R.id.Mirror3);
        mirror3Button.setOnClickListener(this);

        mirror4Button = rootView.findViewById(R.id.Mirror4);
        mirror4Button.setOnClickListener(this);

        // Adds the default left mirror's panes to imageContainer and installs its drag listener;
        // the returned object is not kept because that listener holds it.
        new HorizontalMirrorLeft(sourceBitmap, rootView.getContext(), imageContainer);
        imageContainer.invalidate();

        return rootView;
    }

    /**
     * Maps list position to a replacement fragment in R.id.fragFrames: positions 0 to 6 each open
     * one fragment, with 4 opening a fresh BlurEffectFragment; position 7 returns through the
     * default case and positions from 8 up do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares exact classes, so a subclass of EffectListAdapter would not match.
        final Class adapterClass = parent.getAdapter().getClass();

        if (adapterClass == EffectListAdapter.class) {

            if (position < 8) {

                if (adapterClass == EffectListAdapter.class) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment fragment = null;
                    switch (position) {
                        case 0:
                            fragment = new RgbEffectFragment();
                            break;
                        case 1:
                            fragment = new PixelEditFragment();
                            break;
                        case 2:
                            fragment = new EffectFragmentR();
                            break;
                        case 3:
                            fragment = new GlitchFragment();
                            break;
                        case 4:
                            fragment = new BlurEffectFragment();
                            break;
                        case 5:
                            fragment = new MagicEffectsFragment();
                            break;
                        case 6:
                            fragment = new FireworkFragment();
                            break;
                        default:
                            return;
                    }
                    // replace swaps out whatever fragments occupy fragFrames and adds the new one
                    // under the same tag each time; commit schedules the change rather than
                    // running it at once.
                    transaction.replace(R.id.fragFrames, fragment, "NewFragmentTag");
                    transaction.commit();
                }


            }
        }
    }

    /**
     * Writes one bitmap to external storage as PNG on a background thread, then on the main thread
     * dismisses its dialog and, if the write succeeded, scans the file and opens
     * FinalSaveActivity. savedPath carries the outcome between the two threads: null means nothing
     * usable was written.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap = null;
        private ProgressDialog progressDialog;
        String savedPath = null;

        public SaveImageTask(Bitmap bitmap, boolean isShowLoading) {
            // Copying means later changes to the caller's bitmap cannot alter what gets written.
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The dialog appears as soon as the task is built, on the caller's thread, and is
            // indeterminate because the write reports no progress.
            progressDialog = ProgressDialog.show(BlurEffectFragment.this.getActivity(), "Please Wait", "Saving your picture", true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Saves go to a Temp folder named after the app under the external storage root;
            // mkdirs also creates missing parents, and its result is not checked, so a failure
            // surfaces when the stream opens.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/"
                    + getResources().getString(R.string.app_name)
                    + "/Temp");
            if (!file.exists()) {
                file.mkdirs();
            }

            try {
                // Names files by the current time to the second in year, month, day, hour, minute,
                // second order, so two saves in the same second get the same name and the later
                // one overwrites the earlier file.
                SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date date = new Date();
                String name = s.format(date) + ".png";
                savedPath = file.getAbsolutePath() + "/" + name;
            } catch (Exception e) {
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(savedPath);
                // compress returns false when encoding fails; nulling savedPath then stops
                // onPostExecute from scanning or opening the file. PNG is lossless, so the quality
                // value of 100 has no effect.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) savedPath = null;

            } catch (Exception e) {
                e.printStackTrace();
                savedPath = null;
            } finally {
                // out is still null if the FileOutputStream constructor threw; the Throwable catch
                // absorbs the resulting exception from close as well as any ordinary close
                // failure.
                try {
                    out.close();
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
            // The path is handed to the media scanner and to FinalSaveActivity through the
            // "FILE_NAME" extra; a failed write left none.
            if (savedPath == null) return;
            scanMediaFile(savedPath);

            Intent intent = new Intent(BlurEffectFragment.this.getActivity(), FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", savedPath);
            BlurEffectFragment.this.startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
