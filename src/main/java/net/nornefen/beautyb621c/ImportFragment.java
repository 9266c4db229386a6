/*
 * Lets the user pick a picture for one of three tools (sticker, overlay or magazine) and then
 * opens that tool. Tapping a tool's image sets its pending flag and shows a full-screen dialog
 * offering camera or gallery through ImagePicker. The picker's result comes back to
 * onActivityResult, which stores the bitmap in SharedState as both first and second bitmap and
 * routes by whichever flag is set. The sticker route first writes the bitmap to a PNG in a
 * background task and opens StickerActivity with its path; the other two open their activity at
 * once. Cancelling the picker or pressing back in the dialog clears every flag.
 */
package net.nornefen.beautyb621c;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.nornefen.beautyb621c.collage.StickerActivity;
import net.nornefen.beautyb621c.easyanimation.HideAnimator;
import net.nornefen.beautyb621c.easyanimation.RevealAnimator;
import net.nornefen.beautyb621c.picker.ImagePicker;
import net.nornefen.beautyb621c.magzine_module.MagzineActivity;
import net.nornefen.beautyb621c.overlay_fx.OverlayFx;
import net.nornefen.beautyb621c.utils.SharedState;

public class ImportFragment extends Fragment  {



    /**
     * Builds the fragment with its page number stored under the "position" argument key, so the
     * value travels with the fragment's arguments.
     */
    public static ImportFragment newInstance(int position) {
        ImportFragment fragment = new ImportFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Path of the last PNG written by SaveImageTask. It is static, so every instance shares it; it
     * starts empty, is set to null before each write and stays null if that write fails.
     */
    public static String savedPath = "";

    ImageView stickerView, overlayView, magazineView;

    /**
     * Say which tool asked for the picture now being picked. Each click sets one, and
     * onActivityResult clears the one it acts on; if more than one is set, sticker wins over
     * overlay, which wins over magazine.
     */
    Boolean stickerPending = false, magazinePending = false, overlayPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mag_tool_b, container, false);

        stickerView  = (ImageView) rootView.findViewById(R.id.stickerLayout_iv);
        overlayView  = (ImageView) rootView.findViewById(R.id.overlayLayout_iv);
        magazineView = (ImageView) rootView.findViewById(R.id.magzineLayout_iv);

        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                disableButtons();
                stickerPending = true;
                showImportDialog(getActivity());
                enableButtons();

                // Shows the shared interstitial ad the first time this tool is used, and only when
                // an ad has finished loading; setting the "Sticker" flag to true stops later
                // clicks from showing it again. The overlay and magazine handlers do the same
                // under the keys "Insta" and "Mag".
                if (!MainActivityFragment.featureFlags.get("Sticker") && MainActivityFragment.interstitialAd.isLoaded()){
                    MainActivityFragment.interstitialAd.show();
                    MainActivityFragment.featureFlags.put("Sticker",true);
                }

            }
        });
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableButtons();
                overlayPending = true;
                enableButtons();
                showImportDialog(getActivity());

                if (!MainActivityFragment.featureFlags.get("Insta") && MainActivityFragment.interstitialAd.isLoaded()){
                    MainActivityFragment.interstitialAd.show();
                    MainActivityFragment.featureFlags.put("Insta",true);
                }

            }
        });
        magazineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableButtons();
                magazinePending = true;
                enableButtons();
                showImportDialog(getActivity());

                if (!MainActivityFragment.featureFlags.get("Mag") && MainActivityFragment.interstitialAd.isLoaded()){
                    MainActivityFragment.interstitialAd.show();
                    MainActivityFragment.featureFlags.put("Mag",true);
                }

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void disableButtons(){
        stickerView.setEnabled(false);
        overlayView.setEnabled(false);
        magazineView.setEnabled(false);
    }

    void enableButtons(){
        stickerView.setEnabled(true);
        overlayView.setEnabled(true);
        magazineView.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // Both SharedState slots get the same picture, so whichever tool opens next starts
            // with identical first and second bitmaps.
            Bitmap bitmap = ImagePicker.getBitmapFromResult(getActivity(), requestCode, resultCode, data);

            SharedState.setFirstBitmap(bitmap);
            SharedState.setSecondBitmap(bitmap);

            // For stickers the picture must be on disk first, so StickerActivity is started from
            // SaveImageTask.onPostExecute rather than here, and the return value of saveImage is
            // not used.
            if (stickerPending) {
                stickerPending = false;
                saveImage();
                return;
            }

            Intent intent;

            if (overlayPending) {
                overlayPending = false;
                intent = new Intent(getActivity(), OverlayFx.class);
            } else {
                // When no flag is set, the bitmap is still stored in SharedState but no tool
                // opens.
                if (!magazinePending) {
                    return;
                }
                magazinePending = false;
                intent = new Intent(getActivity(), MagzineActivity.class);
            }

            startActivity(intent);

        } else {
            // The picker was cancelled: the tool that opened it is no longer waiting for a picture.
            stickerPending = false;
            magazinePending = false;
            overlayPending = false;
        }
    }

    /**
     * Shows a borderless full-screen chooser with a transparent background, and its phone panel
     * animates in with RevealAnimator. Because it is not cancelable, it closes only through the
     * back key or one of the two choices.
     */
    public void showImportDialog(Activity act) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.import_home);
        RevealAnimator mPhoneAnimator = new RevealAnimator(dialog.findViewById(R.id.mPhoneImport));
        mPhoneAnimator.start();
        dialog.setCancelable(false);


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Copies the window's current attributes into fresh LayoutParams and sets them back,
        // reapplying the flags and size set above.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);

        LinearLayout camera = (LinearLayout) dialog.findViewById(R.id.camera);
        LinearLayout galley = (LinearLayout) dialog.findViewById(R.id.galley);

        // Consumes every key by returning true. Back clears all pending flags, since no picture
        // will follow, plays the hide animation, and dismisses the dialog 500 ms later so the
        // animation can run first.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    stickerPending = false;
                    magazinePending = false;
                    overlayPending= false;
                    HideAnimator mPhoneAnimator = new HideAnimator(dialog.findViewById(R.id.mPhoneImport));
                    mPhoneAnimator.start();

                    final Handler handlerHide = new Handler();
                    handlerHide.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 500);

                }
                return true;
            }
        });



        // Each choice closes the dialog before starting the picker and passes this fragment to
        // ImagePicker as the caller.
        galley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ImagePicker.startGallery(ImportFragment.this, "Select your image:");
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ImagePicker.startCamera(ImportFragment.this);
            }
        });

        dialog.show();

    }


    //------------------STICKER-----------------------

    public String saveImage() {
        // Returns savedPath as it is when the task starts, which is the previous save's value or
        // the initial empty string, because the write runs on a background thread; the new path is
        // read only in onPostExecute.
        new SaveImageTask().execute();

        return savedPath;
    }


    /**
     * Writes SharedState's first bitmap to external storage as a PNG on a background thread, then
     * opens StickerActivity with the saved file's path back on the main thread.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {

            // Target folder is Pictures/CRE_Photo_Editor/Download under external storage, created
            // together with any missing parent folders.
            File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/CRE_Photo_Editor/Download");

            if (!folder.exists())
                folder.mkdirs();

            String path = null;

            try {
                // Builds a name of the form aviary_yyyy_MM_dd_HH_mm_ss.png from the current time,
                // down to the second, so two saves in the same second share one name and the later
                // one overwrites the earlier.
                SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date date = new Date();
                String fileNameString = "/aviary_" + s.format(date) + ".png";
                path = folder.getAbsolutePath() + fileNameString;
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            savedPath = null;
            try {
                out = new FileOutputStream(path);
                // compress returns false when encoding fails, which leaves savedPath null. The
                // quality value 90 is ignored for PNG, which is lossless.
                if (SharedState.getFirstBitmap().compress(Bitmap.CompressFormat.PNG, 90, out))
                    savedPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // savedPath stays null when opening or compressing failed. Close errors,
                    // including a null stream, are swallowed.
                    out.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing opens when the picture was not written or the page has left its screen.
            if (savedPath == null || getActivity() == null)
                return;

            Intent stickerIntent = new Intent(getActivity(), StickerActivity.class);
            stickerIntent.putExtra("path", savedPath);

            // Forwards the host activity's "doit" extra, or 1919 when that intent has none.
            stickerIntent.putExtra("doit", getActivity().getIntent().getIntExtra("doit", 1919));

            startActivity(stickerIntent);
        }
    }


}
