package net.nornefen.beautyb621c.pip_module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bramerel.basic.BitmapStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.easyanimation.DottedProgressBar;
import net.nornefen.beautyb621c.flickr.FlickrUtils;
import net.nornefen.beautyb621c.magzine_module.item.MagazineItem;
import net.nornefen.beautyb621c.pip_module.database.PipDatabase;
import net.nornefen.beautyb621c.pip_module.image.PipImage;
import net.nornefen.beautyb621c.pip_module.image.PipImageLoader;
import net.nornefen.beautyb621c.utils.BitmapLoader;
import net.nornefen.beautyb621c.utils.BitmapSaver;
import net.nornefen.beautyb621c.utils.BitmapStreamDecoder;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.utils.MaskedImageView;
import net.nornefen.beautyb621c.utils.PipFrameView;
import net.nornefen.beautyb621c.utils.SharedState;
import net.nornefen.beautyb621c.utils.StackBlur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as the click listener for the effect strip, the touch listener for baseLayout and the click
 * listener for the black and white background buttons; the photo grid and the remaining buttons
 * get their own anonymous listeners in onCreate.
 */
public class PIPActivity extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Measured size of baseLayout, written once by the pre-draw listener in onCreate. Both layout
     * tasks divide it by the frame image's size to get their scale, so they read zero if run
     * before that first pass.
     */
    public int viewHeight;
    public int viewWidth;
    /**
     * Comma-separated entries from the last parseCoordinates call; every call replaces it.
     */
    List<String> coordinateList;
    /**
     * The frame image. PipLayoutTask decodes it from a resource and PipPreviewTask copies it from
     * the full PNG; both then replace it with a scaled copy in doInBackground, and that copy is
     * shown in previewImage and passed to MaskedImageView.
     */
    Bitmap foregroundBitmap;
    /**
     * The mask image that goes with foregroundBitmap; it is passed as the first bitmap argument of
     * MaskedImageView.
     */
    Bitmap backgroundBitmap;
    ImageView previewImage;
    RelativeLayout previewFront, baseLayout;
    RelativeLayout mainContainer;
    /**
     * One PipFrameView per coordinate rectangle, in string order, so index i carries frame id i.
     * Each layout pass replaces the list; onTouch forwards events to each entry and reattachImages
     * fills the one with id 0.
     */
    ArrayList<PipFrameView> overlayViews = new ArrayList<PipFrameView>();
    /**
     * Replaced on each layout pass. The blur slider, the edit result and a picked background all
     * swap its blurred layer through setCroppedBitmap, so those paths depend on a layout having
     * finished first.
     */
    MaskedImageView pipView;
    ConstraintLayout borderLayout;
    DiscreteSeekBar borderSeekBar;
    ImageView blackButton, whiteButton, backButton, applyButton, gridButton, loadingSpinner;
    HorizontalListView effectList;
    Animation slideAnimation, rotateAnimation;
    DisplayMetrics displayMetrics;
    ConstraintLayout gridLayout, collectionTools;
    GridView photoGrid;
    ImageGridAdapter photoAdapter;
    PipGridAdapter effectAdapter;
    PipDatabase dbHelper;
    /**
     * Copied from the tapped grid photo before DownloadTask starts and read later by
     * SaveImageTask: imageId names the saved files, maskUrl is fetched for the second pass, and
     * thumbUrl and itemCoordinates go into the database row.
     */
    String maskUrl, thumbUrl, imageId, itemCoordinates, tempImagePath;
    /**
     * isDownloadingMask tells SaveImageTask which of its two passes it is in; alreadyDownloaded is
     * set when the full PNG for imageId already exists and is cleared once that case is handled.
     */
    boolean isDownloadingMask, alreadyDownloaded;
    ImageView settingsButton;
    ImageView editButton;
    DiscreteSeekBar blurSeekbar;
    DottedProgressBar loader;
    /**
     * Set before a gallery pick or an edit to say which layer the result replaces;
     * onActivityResult or ImageLoadTask clear whichever one they apply.
     */
    boolean isBackgroundPicking = false, isForegroundPicking = false;
    /**
     * Grid end position that last started a page load, so repeated onScroll calls at the same end
     * do not start the same load twice.
     */
    private int lastscrollPostion = 0;
    /**
     * Created with the activity on the main thread, so work posted to it from the fetch thread
     * runs where views and the adapter may be changed.
     */
    private Handler handler = new Handler();
    PipImageLoader effectLoader;
    FrameLayout previewFrame;
    ArrayList<MagazineItem> effectItems = new ArrayList<>();
    ArrayList<PipImage> photoItems = new ArrayList<>();
    /**
     * Stops scroll-triggered paging while true. It starts true, is set false when the grid is
     * opened and true again when a fetch returns an empty page; being static, it outlives this
     * activity instance.
     */
    private static boolean noMoreData = true;
    /**
     * Assigned by loadMorePhotos; the runnable posted from the fetch thread reads this field when
     * it runs, so it calls the updater assigned last.
     */
    private Runnable gridUpdater;
    /**
     * Next remote page to request; the grid button resets it to 1 and each non-empty fetch
     * advances it by one.
     */
    public int pageIndex = 1;
    ConstraintLayout toolsContainer;
    /**
     * Path resolved from the last gallery pick or capture, kept in a static field.
     */
    public static String selectedImagePath = "";
    /**
     * Frame image size before scaling, set in the layout tasks' doInBackground and read in their
     * pre-draw callbacks to map the coordinate string onto the measured preview.
     */
    float previousWidth, previousHeight;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Resolves a file system path for a document, content or file Uri.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromUri(Context context,
                                            Uri contentUri) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Document Uris are resolved by their provider authority; other Uris fall through to the
        // scheme checks below.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, contentUri)) {

            // An external storage id has the form volume:relative path, so primary:DCIM/a.jpg
            // becomes <external storage>/DCIM/a.jpg. Ids on other volumes skip this return and end
            // with null.
            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(contentUri)) {
                // The Downloads document id is parsed as a number. A non-numeric id, as newer
                // systems give, has no row there and resolves to no path.
                String id = DocumentsContract.getDocumentId(contentUri);
                if (!id.matches("\\d+")) {
                    return null;
                }

                Uri decodeContentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, decodeContentUri, null, null);
            } else if (isMediaDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                // A media id has the form type:row, for example image:42; the type picks the
                // MediaStore table and the row number becomes the _id selection argument. A type
                // other than image, video or audio leaves the table Uri null.
                String type = split[0];

                Uri decodeContentUri = null;
                if ("image".equals(type)) {
                    decodeContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    decodeContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    decodeContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, decodeContentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // Any other content Uri is queried directly for its _data column, while a file Uri
            // already carries the path.
            return getDataColumn(context, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }

        // Reached for non-primary storage documents, document Uris from other providers and
        // schemes other than content and file.
        return null;


    }

    /**
     * Returns the _data column of the first row matched by the query, or null when the resolver
     * gives no cursor or no rows. The cursor is closed in the finally block even when reading
     * throws, and getColumnIndexOrThrow throws if the provider has no _data column.
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds the preview for a downloaded effect from the two PNGs SaveImageTask stored under its
     * id; for id 17 these are Pictures/Pip/Pip_Full17.png and
     * Pictures/Pip/MaskImages/Pip_Mask17.png. A missing album only shows a toast, and a file that
     * cannot be decoded makes decodeFile return null, so the copy call throws and the catch below
     * logs it without starting a preview.
     */
    private void composeFromItem(MagazineItem item) {
        try {
            String mId = SharedState.getMagazineCategoryId(item);
            String coordinates = item.coordinates;
            File albumMask, albumFull;
            albumFull = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip");
            albumMask = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip/MaskImages");
            if (!albumFull.exists()) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
            String fullPath = albumFull.getAbsolutePath() + "/Pip_Full" + mId + ".png";
            String maskPath = albumMask.getAbsolutePath() + "/Pip_Mask" + mId + ".png";
            Bitmap mask = BitmapFactory.decodeFile(maskPath).copy(Bitmap.Config.ARGB_8888, true);
            Bitmap main = BitmapFactory.decodeFile(fullPath).copy(Bitmap.Config.ARGB_8888, true);
            // Both bitmaps are mutable ARGB_8888 copies; the mask goes in as the task's background
            // and the full image as its foreground.
            new PipPreviewTask(mask, main, coordinates).execute();
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Same as composeFromItem, but for the item just downloaded. It takes the coordinate string
     * from itemCoordinates, and any exception is passed to the caller.
     */
    private void composeImage(String mId) {
        File albumMask, albumFull;
        albumFull = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip");
        albumMask = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip/MaskImages");
        if (!albumFull.exists()) {
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
        String fullPath = albumFull.getAbsolutePath() + "/Pip_Full" + mId + ".png";
        String maskPath = albumMask.getAbsolutePath() + "/Pip_Mask" + mId + ".png";
        Bitmap mask = BitmapFactory.decodeFile(maskPath).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap main = BitmapFactory.decodeFile(fullPath).copy(Bitmap.Config.ARGB_8888, true);
        // itemCoordinates is the coordinate string of the grid photo whose files were just saved,
        // or found already saved, under this id.
        new PipPreviewTask(mask, main, itemCoordinates).execute();
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Asks the media scanner to index the saved file so other apps can see it; no MIME type or
     * completion callback is given.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                null);

    }


    /**
     * Fetches the next page of the remote photo list on a worker thread. It then adds the page to
     * photoItems and runs gridUpdater on the main thread, where the adapter and views may be touched.
     */
    private void loadMorePhotos() {
        new Thread(new Runnable() {
            public void run() {
                PipImageLoader loader = new PipImageLoader();
                final ArrayList<PipImage> page = new ArrayList<>();
                // A non-empty page is kept and pageIndex moves to the next page. An empty page
                // ends paging, except when pageIndex is 0, where page 1 is tried once before
                // giving up.
                ArrayList<PipImage> newData = loader.fetchImages(pageIndex);
                if (newData.size() > 0) {
                    pageIndex++;
                    page.addAll(newData);
                } else {
                    // Render from beginning
                    if (pageIndex == 0) {
                        pageIndex++;
                        newData = loader.fetchImages(pageIndex);
                        if (newData.size() > 0) {
                            pageIndex++;
                            page.addAll(newData);
                        } else {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = true;
                    }
                }
                // The page is appended on the main thread only after it is fully collected, so the
                // adapter never sees a half-filled page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        photoItems.addAll(page);
                        gridUpdater.run();
                    }
                });
            }
        }).start();

        // Shows the grid once any photos exist: it stops the spinner, refreshes the adapter and
        // asks the grid to scroll so the item after the first visible one is in view.
        gridUpdater = new Runnable() {
            @Override
            public void run() {
                // With no photos the spinner keeps turning and the grid is left as it was.
                if (photoItems.size() > 0) {
                    loadingSpinner.clearAnimation();
                    loadingSpinner.setVisibility(View.GONE);
                    photoAdapter.notifyDataSetChanged();
                    gridLayout.setVisibility(View.VISIBLE);
                    int currentFirstVisPos = photoGrid.getFirstVisiblePosition();
                    photoGrid.smoothScrollToPosition(currentFirstVisPos + 1, 0);
                }
            }
        };
    }

    /**
     * Opens a chooser for any image type under request code 99; the caller sets
     * isForegroundPicking or isBackgroundPicking first so onActivityResult knows which layer to
     * replace.
     */
    private void pickImageFromGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose Pic"), 99);
    }

    /**
     * Turns comma-separated left:top:right:bottom entries into SharedState rectangles, multiplying
     * x values by scaleX and y values by scaleY. For example 10:20:110:220 with scales 2 and 3
     * gives left 20, top 60, right 220, bottom 660. Parts past the fourth are ignored; an entry
     * with fewer than four parts or a non-numeric part throws.
     */
    ArrayList<SharedState> parseCoordinates(float scaleX, float scaleY, String coordinates) {
        ArrayList<SharedState> frameList = new ArrayList<>();
        Log.i("coordinates", coordinates);

        frameList.clear();
        coordinateList = Arrays.asList(coordinates.split(","));
        Log.i("lenght", "" + coordinateList.size());
        for (int c = 0; c < coordinateList.size(); c++) {
            List<String> arrays = Arrays.asList(coordinateList.get(c).split(":"));
            Log.i("arrays", coordinateList.get(c));
            SharedState bounds = new SharedState();
            bounds.cropLeft = Float.parseFloat(arrays.get(0)) * scaleX;
            bounds.cropTop = Float.parseFloat(arrays.get(1)) * scaleY;
            bounds.cropRight = Float.parseFloat(arrays.get(2)) * scaleX;
            bounds.cropBottom = Float.parseFloat(arrays.get(3)) * scaleY;
            frameList.add(bounds);
        }
        return frameList;
    }

    public MagazineItem getEffect(int index) {
        return effectItems.get(index);
    }

    /**
     * Puts SharedState's first bitmap into the frame with id 0, positioned at that frame's own
     * left and top, and marks it attached; other frames are left alone. It runs after each layout
     * pass and after the foreground is replaced, since new frames start empty.
     */
    public void reattachImages() {
        for (
                PipFrameView frame : overlayViews)

        {
            if (frame.getFrame_id() == 0) {
                frame.setScaledImage(SharedState.getFirstBitmap(), frame.getLeft(), frame.getTop());
                frame.setImageAttach(true);
            }
        }

    }

    /**
     * Offers four actions. Two replace the foreground or background through the gallery; the other
     * two open the blur slider or the border panel inside toolsContainer, showing one and hiding
     * the other. onBackPressed and the back button use the visibility of these two panels to
     * decide between closing them and confirming exit.
     */
    public void showImportDialog(Activity activity) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pip_import_dialogg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);
        ConstraintLayout changePhoto = (ConstraintLayout) dialog.findViewById(R.id.changeForground);
        ConstraintLayout changebackground = (ConstraintLayout) dialog.findViewById(R.id.changeBackground);
        ConstraintLayout changeBlur = (ConstraintLayout) dialog.findViewById(R.id.changeBlur);
        ConstraintLayout changeBorder = (ConstraintLayout) dialog.findViewById(R.id.changeBorder);
        Button cancelButton = (Button) dialog.findViewById(R.id.editcancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        changePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isForegroundPicking = true;
                pickImageFromGallery();

            }
        });
        changeBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                toolsContainer.setVisibility(View.VISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);


                blurSeekbar.setVisibility(View.VISIBLE);
                blurSeekbar.startAnimation(slideAnimation);
            }
        });
        changeBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toolsContainer.setVisibility(View.VISIBLE);

                blurSeekbar.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.VISIBLE);
                borderLayout.startAnimation(slideAnimation);

            }
        });
        changebackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isBackgroundPicking = true;
                pickImageFromGallery();

            }
        });

        dialog.show();
    }

    /**
     * Runs from DownloadTask.doInBackground, off the main thread. The stream is decoded by
     * BitmapStreamDecoder with the screen's pixel size as its bound; an IOException gives null,
     * which DownloadTask takes as nothing to save.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Bitmap myBitmap = BitmapStreamDecoder.decodeStream(input, metrics.widthPixels, metrics.heightPixels);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sends a mutable copy of the chosen layer to ChangeActivityOther through
     * BitmapStore.sourceBitmap under request code 10005; the edited result comes back in
     * BitmapStore.previewBitmap, and the flag set here tells onActivityResult which layer it
     * replaces.
     */
    public void showEditDialog(Activity activity) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_dialog_edit);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        window.setAttributes(layoutParams);
        ConstraintLayout editForground = (ConstraintLayout) dialog.findViewById(R.id.editForground);
        ConstraintLayout editBackground = (ConstraintLayout) dialog.findViewById(R.id.editBackground);

        Button cancelButton = (Button) dialog.findViewById(R.id.editcancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        editForground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isForegroundPicking = true;
                BitmapStore.sourceBitmap = SharedState.getFirstBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Intent intent = new Intent(PIPActivity.this, ChangeActivityOther.class);

                startActivityForResult(intent, 10005);


            }
        });
        editBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isBackgroundPicking = true;
                BitmapStore.sourceBitmap = SharedState.getSecondBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Intent intent = new Intent(PIPActivity.this, ChangeActivityOther.class);

                startActivityForResult(intent, 10005);


            }
        });


        dialog.show();
    }

    /**
     * Handles three request codes: 10005 for an edited layer from ChangeActivityOther, 99 for a
     * gallery pick, and 13 for a capture into tempImagePath. The picking flags are cleared at the
     * end on every path except the early returns after a load is started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Start Of Edit section
        if (resultCode == RESULT_OK && requestCode == 10005) {
            // The edit result is copied into a mutable bitmap before it is handed to SharedState.
            Bitmap resultbitmap = (BitmapStore.previewBitmap.copy(Bitmap.Config.ARGB_8888, true));
            if (isForegroundPicking) {
                isForegroundPicking = false;
                SharedState.setFirstBitmap(resultbitmap);
                reattachImages();
            }
            if (isBackgroundPicking) {
                isBackgroundPicking = false;
                SharedState.setSecondBitmap(resultbitmap);
                // The background is stored unblurred and only the view gets a radius-12 blur,
                // matching the blur slider's starting progress, so later slider changes blur from
                // the original.
                pipView.setCroppedBitmap(StackBlur.blur(SharedState.getSecondBitmap(), 12));

            }
        } else if (requestCode == 99 && resultCode == Activity.RESULT_OK) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Uri filePath = data.getData();
                        Log.d("selectedimage", "selectedimage =" + filePath);
                        if (filePath == null) {
                            Toast.makeText(PIPActivity.this, "Impossible to find image.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (filePath.toString().startsWith("content://")) {
                                selectedImagePath = getRealPathFromUri(PIPActivity.this, filePath);
                            } else if (filePath.toString().startsWith("file://")) {
                                selectedImagePath = Uri.decode(filePath.toString()).replace("file://", "");
                            } else {
                                selectedImagePath = BitmapSaver.getRealPath(filePath, PIPActivity.this);
                            }
                            // A null path means the Uri could not be resolved, while a resolved
                            // path may still point to a file that is gone; each case gets its own
                            // toast and falls through to clearing the flags.
                            if (selectedImagePath == null) {
                                Toast.makeText(PIPActivity.this, "Error Fetching Image", Toast.LENGTH_SHORT).show();
                            } else if (selectedImagePath != null && (!new File(selectedImagePath).exists())) {
                                Toast.makeText(PIPActivity.this, "Impossible to find image.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (Uri.parse(selectedImagePath) != null) {
                                    new ImageLoadTask(true).execute(selectedImagePath);
                                    // The task applies and clears the picking flags itself
                                    return;
                                }
                            }
                        }
                    } catch (OutOfMemoryError error) {
                        // An OutOfMemoryError while resolving the path or starting the load is
                        // caught and reported as an oversized picture.
                        error.printStackTrace();
                        Toast.makeText(PIPActivity.this, "Picture Size is Too Big", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // For a capture the image is read from the path held in tempImagePath, and
            // ImageLoadTask loads it, leaving the flags for that task.
            selectedImagePath = tempImagePath;
            try {
                if (Uri.parse(selectedImagePath) == null) {
                    Toast.makeText(PIPActivity.this, "Memory is Low.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (Uri.parse(selectedImagePath) != null) {
                        new ImageLoadTask(false).execute(selectedImagePath);
                        return;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancelled and failed results end here, so a stale flag cannot send a later result to the
        // wrong layer.
        isForegroundPicking = false;
        isBackgroundPicking = false;
    }


    @Override
    public void onBackPressed() {
        // Back first closes the photo grid; then, when neither tool panel is showing, it asks
        // before finishing; with a panel open it closes both panels and toolsContainer instead.
        if (gridLayout.getVisibility() == View.VISIBLE) {
            gridLayout.setVisibility(View.GONE);
            return;
        } else if (borderLayout.getVisibility() != View.VISIBLE && blurSeekbar.getVisibility() != View.VISIBLE) {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(
                    PIPActivity.this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setMessage(getResources().getString(R.string.duwte));
            alert.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // loader is cleared before finishing so tasks still running see null
                            // and skip the progress bar.
                            loader = null;
                            finish();
                        }
                    });
            alert.setNegativeButton(getResources().getString(R.string.no), null);
            alert.show();
        } else {
            blurSeekbar.setVisibility(View.INVISIBLE);
            borderLayout.setVisibility(View.INVISIBLE);
            toolsContainer.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View view) {
        // Sets the canvas background to black or white, resets the other button to its own colour
        // and highlights the tapped one.
        switch (view.getId()) {
            case R.id.iv_black: {
                mainContainer.setBackgroundColor(Color.parseColor("#000000"));
                whiteButton.setBackgroundColor(Color.parseColor("#ffffff"));
                view.setBackgroundColor(Color.parseColor("#ffce76"));
                break;
            }
            case R.id.iv_white: {
                mainContainer.setBackgroundColor(Color.parseColor("#ffffff"));
                blackButton.setBackgroundColor(Color.parseColor("#000000"));
                view.setBackgroundColor(Color.parseColor("#ffce76"));
                break;
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Display metrics are read first because the canvas size below is derived from the screen
        // width.
        displayMetrics = getResources().getDisplayMetrics();
        // Window features and the fullscreen flag are set before setContentView, which fixes the
        // window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pip_activity);
        backButton = (ImageView) findViewById(R.id.back_btn);
        applyButton = (ImageView) findViewById(R.id.apply_btn);
        gridButton = (ImageView) findViewById(R.id.showGrid);
        previewFrame = (FrameLayout) findViewById(R.id.addFrame);
        photoGrid = (GridView) findViewById(R.id.photoGrid);
        effectList = (HorizontalListView) findViewById(R.id.horizontallistview1);
        gridLayout = (ConstraintLayout) findViewById(R.id.rl_mainLayout);
        settingsButton = (ImageView) findViewById(R.id.ib_settings);
        editButton = (ImageView) findViewById(R.id.ib_edit);
        blurSeekbar = (DiscreteSeekBar) findViewById(R.id.seekBarforblur);
        blurSeekbar.setVisibility(View.GONE);
        loader = (DottedProgressBar) findViewById(R.id.progress);
        mainContainer = (RelativeLayout) findViewById(R.id.mainLayout_container);
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.anim_slide_in);
        toolsContainer = (ConstraintLayout) findViewById(R.id.collectionOfTool);
        borderLayout = (ConstraintLayout) findViewById(R.id.rl_changeBorder);
        blackButton = (ImageView) findViewById(R.id.iv_black);
        blackButton.setOnClickListener(this);
        whiteButton = (ImageView) findViewById(R.id.iv_white);
        whiteButton.setOnClickListener(this);

        borderSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBar_Border);
        // The border slider runs 0 to 100 and starts at 11, which maps to the same 0.97 scale set
        // on baseLayout further down.
        borderSeekBar.setMax(100);
        borderSeekBar.setProgress(11);
        borderSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {


            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(
                    DiscreteSeekBar seekBar, int value,
                    boolean fromUser) {
                // Shrinks baseLayout to leave a margin of mainContainer's background; value / 3 is
                // integer division, so 11 gives 97 / 100 = 0.97, 100 gives 0.67 and 0 gives 1.0.
                float scale = (100 - (value / 3)) / 100f;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    baseLayout.setScaleX(scale);
                    baseLayout.setScaleY(scale);
                }

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Sends the screen view to the analytics tracker and to Firebase.
        Tracker t = ((Controller) this.getApplication())
                .getTracker(Controller.TrackerType.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("PIP Screen");
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "PIP Screen");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        previewImage = (ImageView) findViewById(R.id.addImageTemp);
        previewFront = (RelativeLayout) findViewById(R.id.addImageFront);
        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        baseLayout.setOnTouchListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();

        // mainContainer is made square with the screen width as its side, so the picture
        // SaveTempTask captures from it is square too.
        int height = displayMetrics.widthPixels;
        int width = height;
        params.height = height;
        params.width = width;
        mainContainer.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            baseLayout.setScaleX(0.97f);
            baseLayout.setScaleY(0.97f);
        }
        // baseLayout's size is only known once it is measured, so the first layout, using the
        // first bundled mask, frame and coordinates, waits for this one-time pre-draw pass that
        // records viewWidth and viewHeight.
        baseLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        baseLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        viewWidth = baseLayout.getMeasuredWidth();
                        viewHeight = baseLayout.getMeasuredHeight();
                        Log.e("Width", "" + viewWidth);
                        Log.e("height", "" + viewHeight);
                        PipLayoutTask ref = new PipLayoutTask(PipImageLoader.maskImageIds[0],
                                PipImageLoader.imageIds[0], PipImageLoader.coordinates[0]);
                        ref.execute();
                        return true;
                    }
                });
        // Apply captures the current canvas and writes it through SaveTempTask.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveTempTask saveTempTask = new SaveTempTask(true);
                saveTempTask.execute();

            }
        });


        // Same choice as onBackPressed, without the step that closes the photo grid.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (borderLayout.getVisibility() != View.VISIBLE && blurSeekbar.getVisibility() != View.VISIBLE) {
                    androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(
                            PIPActivity.this);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setMessage(getResources().getString(R.string.duwte));
                    alert.setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loader = null;
                                    finish();
                                }
                            });
                    alert.setNegativeButton(getResources().getString(R.string.no), null);
                    alert.show();
                } else {
                    blurSeekbar.setVisibility(View.INVISIBLE);
                    borderLayout.setVisibility(View.INVISIBLE);
                    toolsContainer.setVisibility(View.GONE);
                }

            }


        });
        loadingSpinner = (ImageView) findViewById(R.id.progressMain);

        loadingSpinner.setVisibility(View.GONE);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
        // The blur slider runs 0 to 40 and starts at 12, the radius used whenever a new blurred
        // background is built.
        blurSeekbar.setMax(40);
        blurSeekbar.setProgress(12);


        effectList.setOnItemClickListener(this);
        // Fills the effect strip from PipImageLoader.loadImages and highlights its first entry.
        dbHelper = new PipDatabase(this);
        effectLoader = new PipImageLoader();
        effectItems = effectLoader.loadImages(this);
        effectAdapter = new PipGridAdapter();
        effectList.setAdapter(effectAdapter);
        effectAdapter.selectedIndex = 0;
        effectAdapter.notifyDataSetChanged();


        blurSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {


            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                          boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // The blur is applied only when the drag ends, and from SharedState's unblurred
                // second bitmap, so radii do not stack; the radius is the slider progress.
                pipView.setCroppedBitmap(StackBlur.blur(SharedState.getSecondBitmap(), seekBar.getProgress()));

            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportDialog(PIPActivity.this);

            }


        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(PIPActivity.this);

            }


        });
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the grid restarts paging from page 1 with an empty list, re-enables
                // scroll paging and hides the tool panels; without a network it only shows a
                // toast.
                if (FlickrUtils.isNetworkAvailable(PIPActivity.this)) {
                    pageIndex = 1;
                    loadingSpinner.setVisibility(View.VISIBLE);
                    loadingSpinner.startAnimation(rotateAnimation);
                    photoItems.clear();
                    noMoreData = false;
                    lastscrollPostion = 0;
                    loadMorePhotos();
                    blurSeekbar.setVisibility(View.GONE);
                    blurSeekbar.setProgress(12);
                    borderLayout.setVisibility(View.GONE);
                    toolsContainer.setVisibility(View.GONE);
                } else {
                    Toast.makeText(PIPActivity.this, "Check Connectivity", Toast.LENGTH_SHORT).show();
                }


            }


        });

        photoAdapter = new ImageGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setFastScrollEnabled(true);
        // Sets the column count once, while it is still 0, from 118-pixel cells: a 720-pixel grid
        // gives 720 / 118 = 6 columns and rows of 720 / 6 - 8 = 112 pixels. A grid narrower than
        // 118 pixels gives 0 and a later layout pass tries again.
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (photoAdapter.getColumnCount() == 0) {
                            int col = (int) Math.floor(photoGrid.getWidth() / 118);
                            if (col > 0) {
                                int rowHeight = photoGrid.getWidth() / col - 8;
                                photoAdapter.setColumnCount(col);
                                photoAdapter.setRowHeight(rowHeight);
                            }
                        }
                    }
                });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the tapped photo's fields onto the download: its id is the image link, its
                // subtitle the mask link, its url the thumbnail stored in the database and its
                // title the name used in the saved file names.
                String link = SharedState.getMagazineItemId(photoItems.get(position)).toString();
                maskUrl = SharedState.getMagazineItemSubtitle(photoItems.get(position)).toString();
                thumbUrl = SharedState.getMagazineItemUrl(photoItems.get(position)).toString();
                itemCoordinates = photoItems.get(position).coordinates;
                imageId = SharedState.getMagazineItemTitle(photoItems.get(position)).toString();
                DownloadTask task = new DownloadTask(link);
                task.execute();


            }
        });

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // position is the index just past the last visible item; a new page is requested
                // when it reaches the end of photoItems, for example 24 + 6 = 30 with 30 items
                // loaded.
                int position = (firstVisibleItem + visibleItemCount);
                //If user is at last item
                Log.i("totalItemCount", "" + totalItemCount);
                Log.i("_feed_size", photoItems.size() + " listview size" + view.getCount());
                if (position > 0 && totalItemCount > 0 && totalItemCount <= photoItems.size() && position == photoItems.size()) {
                    // Load the next page unless all pages are loaded or this position already triggered a load
                    if (noMoreData != true) {
                        // The same end position only triggers one load, so a page is not fetched
                        // twice while the grid sits at the bottom.
                        if (lastscrollPostion == position) {

                        } else {
                            lastscrollPostion = position;
                            loadMorePhotos();
                        }
                    }
                }

            }


        });

    }

    /**
     * A non-zero thumbDrawable marks a bundled effect built from resources. Otherwise the effect was
     * downloaded, and its files are read from storage.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing an effect closes the tool panels and resets the blur slider to 12, the radius
        // the new layout uses.
        blurSeekbar.setVisibility(View.GONE);
        blurSeekbar.setProgress(12);
        borderLayout.setVisibility(View.GONE);
        toolsContainer.setVisibility(View.GONE);
        MagazineItem item = getEffect(position);
        effectAdapter.selectedIndex = position;
        effectAdapter.notifyDataSetChanged();
        if (item.thumbDrawable != 0) {
            PipLayoutTask ref = new PipLayoutTask(item.maskDrawable, item.imageDrawable, item.coordinates);
            ref.execute();
        } else {
            composeFromItem(item);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The same event goes to every overlay's image view, and returning true keeps baseLayout
        // receiving the rest of the gesture.
        for (PipFrameView frame : overlayViews) {
            frame.imageView.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Adapter for the horizontal effect strip; it reads the effectItems field on each call, so a
     * reassigned list is picked up on the next refresh. selectedIndex -1 highlights nothing.
     */
    public class PipGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public int selectedIndex = -1;
        MagazineItem currentItem;

        public PipGridAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return effectItems.size();
        }

        @Override
        public MagazineItem getItem(int position) {
            return effectItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;

            // Rows are recycled through the ViewHolder tag, so the highlight and the cover image
            // are set again for every position.
            if (convertView == null) {
                // inflate the layout
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.pip_grid_item, null);
                holder.cover = (ImageView) vi.findViewById(R.id.cover);
                holder.selectionBackground = (ImageView) vi.findViewById(R.id.icon_background);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            if (selectedIndex == position) {
                holder.selectionBackground.setVisibility(View.VISIBLE);
            } else {
                holder.selectionBackground.setVisibility(View.GONE);
            }
            currentItem = getItem(position);
            // Bundled effects show their thumbnail resource; downloaded ones load, through Glide
            // with a placeholder, the image at the string SharedState.getMagazineCategoryName
            // gives for the item.
            if (currentItem.thumbDrawable != 0) {
                holder.cover.setImageResource(currentItem.thumbDrawable);
            } else {
                com.bumptech.glide.Glide.with(PIPActivity.this).load(String.valueOf(SharedState.getMagazineCategoryName(currentItem))).placeholder(R.drawable.place_holder).into(holder.cover);

            }

            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            // Padding values are raw pixels, not density-scaled.
            holder.cover.setPadding(9, 18, 9, 18);
            return vi;
        }
    }

    /**
     * Holder shared by both adapters; the photo grid uses only cover.
     */
    class ViewHolder {
        ImageView cover, selectionBackground;
    }

    /**
     * Adapter for the remote photo grid over photoItems; column count and row height stay 0 until
     * the grid's first usable layout sets them.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private int rowHeight = 0;
        private int columnCount = 0;
        private LayoutInflater inflater;
        PipImage currentPhoto;
        private ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        public ImageGridAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getColumnCount() {
            return columnCount;
        }

        /**
         * An unchanged height is ignored; a new one rebuilds the shared layout params and
         * refreshes the grid so visible cells are resized.
         */
        public void setRowHeight(int rowHeight) {
            if (rowHeight == this.rowHeight)
                return;
            this.rowHeight = rowHeight;
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, this.rowHeight);
            notifyDataSetChanged();
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        public PipImage getItem(int position) {
            return photoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                // inflate the layout
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.pip_gridview_custom, null);
                holder.cover = (ImageView) vi.findViewById(R.id.grid_cover);
                vi.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // Every cell gets the shared params carrying the current row height.
            holder.cover.setLayoutParams(layoutParams);
            // Check for correct row height (orientation changes, ...)
            if (holder.cover.getLayoutParams().height != rowHeight) {
                holder.cover.setLayoutParams(layoutParams);
            }
            currentPhoto = getItem(position);
            // Picasso loads the photo's url with a placeholder into the recycled image view.
            com.squareup.picasso.RequestCreator imageRequest = Picasso.get().load(String.valueOf(SharedState.getMagazineItemUrl(currentPhoto)));
            imageRequest.placeholder(R.drawable.place_holder);
            imageRequest.into(holder.cover);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return vi;
        }
    }

    /**
     * Lays out a bundled effect from resource ids. The constructor takes the mask resource first
     * and the frame resource second; onPreExecute decodes both on the main thread, doInBackground
     * scales the frame to the canvas, and onPostExecute builds MaskedImageView and the frame
     * overlays.
     */
    class PipLayoutTask extends AsyncTask<String, Void, Void> {
        ArrayList<SharedState> coordinates = new ArrayList<SharedState>();
        String coordinateString;
        int backgroundRes, foregroundRes;

        public PipLayoutTask(int background, int foreground, String coordinate) {
            coordinates.clear();
            this.backgroundRes = background;
            this.foregroundRes = foreground;
            this.coordinateString = coordinate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (loader != null) {
                loader.setVisibility(View.VISIBLE);
                loader.start();
            }
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundRes);
            foregroundBitmap = BitmapFactory.decodeResource(getResources(), foregroundRes);

        }

        @Override
        protected Void doInBackground(String... params) {
            previousWidth = foregroundBitmap.getWidth();
            previousHeight = foregroundBitmap.getHeight();
            Log.e("previousBitmapWidth", "" + previousWidth);
            Log.e("previousBitmapheight", "" + previousHeight);
            // The larger of the two ratios is used for both axes so the scaled frame covers the
            // canvas: a 500x1000 image in a 700x700 view gives scaleX 1.4 and scaleY 0.7, so both
            // axes scale by 1.4 to 700x1400.
            float scaleX = viewWidth / previousWidth;
            float scaleY = viewHeight / previousHeight;
            Log.e("scaleX", "" + scaleX);
            Log.e("scaleY", "" + scaleY);

            Matrix matrix = new Matrix();

            //Resize
            if (scaleX > scaleY) {
                matrix.setScale(scaleX, scaleX);
                foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
                // These rectangles use the uniform scale, but the pre-draw pass in onPostExecute
                // replaces them with ones scaled to previewImage's measured size.
                coordinates = parseCoordinates(scaleX, scaleX, coordinateString);
            } else {
                matrix.setScale(scaleY, scaleY);
                foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
                coordinates = parseCoordinates(scaleY, scaleY, coordinateString);
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingSpinner.clearAnimation();
            loadingSpinner.setVisibility(View.GONE);
            if (loader != null) {
                loader.stop();
                loader.setVisibility(View.INVISIBLE);
            }
            previewImage.setImageBitmap(foregroundBitmap);
            previewImage.invalidate();
            if (backgroundBitmap != null && foregroundBitmap != null) {
                // MaskedImageView gets the mask, the scaled frame and a radius-12 blur of
                // SharedState's second bitmap, and replaces whatever view previewFrame held
                // before.
                pipView = new MaskedImageView(PIPActivity.this, backgroundBitmap, foregroundBitmap, StackBlur.blur(SharedState.getSecondBitmap(), 12));
                previewFrame.removeAllViews();
                previewFrame.addView(pipView);
                pipView.invalidate();
            }


            // previewImage is only measured with its new bitmap on the next pre-draw, so the
            // overlays are built there; the listener removes itself so it runs once.
            previewImage
                    .getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    previewImage.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    int height = previewImage.getMeasuredHeight();
                                    int width = previewImage.getMeasuredWidth();

                                    // previewFront is sized to previewImage and centred, so
                                    // overlay margins measured from its corner line up with the
                                    // displayed frame.
                                    previewFront
                                            .setLayoutParams(new RelativeLayout.LayoutParams(
                                                    width, height));
                                    ((RelativeLayout.LayoutParams) previewFront
                                            .getLayoutParams())
                                            .addRule(
                                                    RelativeLayout.CENTER_IN_PARENT,
                                                    RelativeLayout.TRUE);
                                    previewFront.invalidate();
                                    // Rectangles are scaled per axis from the original frame size
                                    // to the measured preview: a 500x1000 original shown at
                                    // 700x700 gives ratios 1.4 and 0.7, so 100:100:300:500 becomes
                                    // a 280x280 overlay at margins 140, 70.
                                    float correctedFrameWidth = width
                                            / previousWidth;
                                    float correctedFrameHeight = height
                                            / previousHeight;
                                    coordinates = parseCoordinates(
                                            correctedFrameWidth,
                                            correctedFrameHeight,
                                            coordinateString);
                                    // The old overlays are dropped from both the list and
                                    // previewFront before new ones are added.
                                    overlayViews = new ArrayList<PipFrameView>();
                                    overlayViews.clear();

                                    previewFront.removeAllViews();
                                    for (int i = 0; i < coordinates.size(); i++) {
                                        PipFrameView pipOverlayView = new PipFrameView(
                                                getApplicationContext(),
                                                PIPActivity.this);
                                        float startX = coordinates.get(i).cropLeft;
                                        float startY = coordinates.get(i).cropTop;
                                        float endX = coordinates.get(i).cropRight;
                                        float endY = coordinates.get(i).cropBottom;
                                        float frameWidth = endX - startX;
                                        float frameHeight = endY - startY;
                                        // Fractional coordinates are truncated to whole pixels for
                                        // the position and layout size.
                                        pipOverlayView.setViewSize((int) startX, (int) startY,
                                                frameWidth, frameHeight, 0);
                                        // Frame ids follow the order of entries in the coordinate
                                        // string, so the first entry is the one reattachImages
                                        // fills.
                                        pipOverlayView.setFrame_id(i);

                                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                                                (int) frameWidth,
                                                (int) frameHeight);
                                        layout.setMargins((int) startX, (int) startY,
                                                0, 0);
                                        pipOverlayView.setLayoutParams(layout);
                                        overlayViews.add(pipOverlayView);
                                        previewFront.addView(pipOverlayView);
                                    }
                                    reattachImages();
                                    return true;
                                }
                            });

        }

    }

    /**
     * Fetches the remote image for a tapped grid photo off the main thread, hides the grid, and
     * passes a non-null result to SaveImageTask; a null result only stops the progress bar.
     */
    class DownloadTask extends AsyncTask<Void, Void, Void> {
        Bitmap result;
        String url;

        public DownloadTask(String link) {
            url = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loader != null) {
                loader.setVisibility(View.VISIBLE);
                loader.start();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("link", url);
            result = downloadBitmap(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            gridLayout.setVisibility(View.GONE);
            if (loader != null) {
                loader.stop();
                loader.setVisibility(View.INVISIBLE);
            }


            if (result != null) {
                SaveImageTask saver = new SaveImageTask(result);
                saver.execute();

            }


        }

    }

    /**
     * Same flow as PipLayoutTask for a downloaded effect whose bitmaps are already decoded. The
     * constructor writes backgroundBitmap and foregroundBitmap straight away on the calling
     * thread, copying the frame again so the scaling step works on its own bitmap.
     */
    class PipPreviewTask extends AsyncTask<String, Void, Void> {
        ArrayList<SharedState> coordinates = new ArrayList<SharedState>();
        String coordinateString;

        public PipPreviewTask(Bitmap background, Bitmap foreground, String coordinate) {
            coordinates.clear();
            backgroundBitmap = background;
            foregroundBitmap = foreground.copy(Bitmap.Config.ARGB_8888, true);
            this.coordinateString = coordinate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A missing frame only skips showing the progress bar.
            if (foregroundBitmap == null) {
                return;
            }
            if (loader != null) {
                loader.setVisibility(View.VISIBLE);
                loader.start();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            previousWidth = foregroundBitmap.getWidth();
            previousHeight = foregroundBitmap.getHeight();
            Log.e("previousBitmapWidth", "" + previousWidth);
            Log.e("previousBitmapheight", "" + previousHeight);
            // Same cover scaling as in PipLayoutTask: the larger ratio of canvas to frame size is
            // applied to both axes.
            float scaleX = viewWidth / previousWidth;
            float scaleY = viewHeight / previousHeight;
            Log.e("scaleX", "" + scaleX);
            Log.e("scaleY", "" + scaleY);

            Matrix matrix = new Matrix();

            //Resize
            if (scaleX > scaleY) {
                matrix.setScale(scaleX, scaleX);
                foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
                coordinates = parseCoordinates(scaleX, scaleX, coordinateString);
            } else {
                matrix.setScale(scaleY, scaleY);
                foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
                coordinates = parseCoordinates(scaleY, scaleY, coordinateString);
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingSpinner.clearAnimation();
            loadingSpinner.setVisibility(View.GONE);
            if (loader != null) {
                loader.stop();
                loader.setVisibility(View.INVISIBLE);
            }
            previewImage.setImageBitmap(foregroundBitmap);
            previewImage.invalidate();

            if (backgroundBitmap != null && foregroundBitmap != null) {
                pipView = new MaskedImageView(PIPActivity.this, backgroundBitmap, foregroundBitmap, StackBlur.blur(SharedState.getSecondBitmap(), 12));
                previewFrame.removeAllViews();
                previewFrame.addView(pipView);
                pipView.invalidate();
            }

            previewImage
                    .getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    previewImage.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    int height = previewImage.getMeasuredHeight();
                                    int width = previewImage.getMeasuredWidth();

                                    previewFront
                                            .setLayoutParams(new RelativeLayout.LayoutParams(
                                                    width, height));
                                    ((RelativeLayout.LayoutParams) previewFront
                                            .getLayoutParams())
                                            .addRule(
                                                    RelativeLayout.CENTER_IN_PARENT,
                                                    RelativeLayout.TRUE);
                                    previewFront.invalidate();
                                    // As in PipLayoutTask, each axis uses its own ratio of
                                    // measured preview size to original frame size.
                                    float correctedFrameWidth = width
                                            / previousWidth;
                                    float correctedFrameHeight = height
                                            / previousHeight;
                                    coordinates = parseCoordinates(
                                            correctedFrameWidth,
                                            correctedFrameHeight,
                                            coordinateString);
                                    overlayViews = new ArrayList<PipFrameView>();
                                    overlayViews.clear();

                                    previewFront.removeAllViews();
                                    for (int i = 0; i < coordinates.size(); i++) {
                                        PipFrameView pipOverlayView = new PipFrameView(
                                                getApplicationContext(),
                                                PIPActivity.this);
                                        float startX = coordinates.get(i).cropLeft;
                                        float startY = coordinates.get(i).cropTop;
                                        float endX = coordinates.get(i).cropRight;
                                        float endY = coordinates.get(i).cropBottom;
                                        float frameWidth = endX - startX;
                                        float frameHeight = endY - startY;
                                        pipOverlayView.setViewSize((int) startX, (int) startY,
                                                frameWidth, frameHeight, 0);
                                        // Frame ids follow the entry order, so the first rectangle
                                        // receives the foreground in reattachImages.
                                        pipOverlayView.setFrame_id(i);

                                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                                                (int) frameWidth,
                                                (int) frameHeight);
                                        layout.setMargins((int) startX, (int) startY,
                                                0, 0);
                                        pipOverlayView.setLayoutParams(layout);
                                        overlayViews.add(pipOverlayView);
                                        previewFront.addView(pipOverlayView);
                                    }
                                    reattachImages();
                                    return true;
                                }
                            });
        }
    }

    /**
     * Renders the canvas to a PNG under <external storage>/<app name>/Temp, then opens
     * FinalSaveActivity with the file's path. When nothing was written it says so instead.
     */
    class SaveTempTask extends AsyncTask<Void, Void, Void> {
        String filePath = null;
        Bitmap bm = null;
        boolean saved;
        /**
         * The progress dialog appears as soon as the task is constructed and is dismissed in
         * onPostExecute on both the success and failure paths.
         */
        private ProgressDialog pd = ProgressDialog.show(PIPActivity.this, "Please Wait", "Saving your picture", true);

        public SaveTempTask(boolean rotation) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The canvas is captured on the main thread, where views are drawn; the cache is
            // copied before the finally block turns it off, since disabling it discards the cached
            // bitmap.
            try {
                mainContainer.setDrawingCacheEnabled(true);
                mainContainer
                        .setDrawingCacheEnabled(true);
                bm = mainContainer
                        .getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);

            } catch (Exception error) {
                // If capturing fails, bm stays null, the write below throws and saved stays false.
                error.printStackTrace();
            } finally {
                mainContainer
                        .setDrawingCacheEnabled(false);


                mainContainer
                        .setDrawingCacheEnabled(false);

            }


        }

        @Override
        protected Void doInBackground(Void... voids) {
            File albumFile = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + PIPActivity.this.getResources().getString(R.string.app_name) + "/" + "Temp");
            if (!albumFile.exists()) {
                albumFile.mkdirs();
            }
            try {
                SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date d = new Date();
                // The file name is the current time formatted as yyyy_MM_dd_HH_mm_ss, so it is
                // unique only to the second.
                filePath = albumFile.getAbsolutePath() + "/" + s.format(d) + ".png";
            } catch (Exception e) {
            }

            FileOutputStream mFileOutStream = null;
            try {
                mFileOutStream = new FileOutputStream(filePath);
                // saved stays false when the stream cannot be opened or bm is null, since either
                // exception is caught here; closing a stream that was never opened is swallowed
                // too.
                saved = bm.compress(Bitmap.CompressFormat.PNG, 100, mFileOutStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mFileOutStream.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            pd.dismiss();
            // Only a written file is scanned and handed to FinalSaveActivity under the FILE_NAME
            // extra.
            if (!saved) {
                Toast.makeText(getApplicationContext(), "Could not save the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            scanMediaFile(filePath);
            Intent intent = new Intent(PIPActivity.this, FinalSaveActivity.class);
            intent.putExtra("FILE_NAME", filePath);
            startActivity(intent);

        }
    }

    /**
     * Saves a downloaded bitmap in two passes. The first pass, with isDownloadingMask false,
     * writes Pip_Full<name>.png and then asks Glide for maskUrl. imageTarget then sets
     * isDownloadingMask and saves that image as Pip_Mask<name>.png. After that the entry is
     * recorded in the database and the preview is composed. A failed save ends the download.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        String filePath;
        Bitmap bm = null;
        boolean saved;

        public SaveImageTask(Bitmap result) {
            bm = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The second pass runs while the progress bar from the first is still showing, so only
            // the first pass starts it.
            if (!isDownloadingMask) {
                if (loader != null) {
                    loader.setVisibility(View.VISIBLE);
                    loader.start();
                }
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // The mask pass writes without checking; the full pass first looks for an existing
                // Pip_Full file under the same id and skips writing when it is found.
                if (isDownloadingMask) {
                    File albumMask = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip/MaskImages");
                    if (!albumMask.exists()) {
                        albumMask.mkdirs();
                    }
                    filePath = albumMask.getAbsolutePath() + "/Pip_Mask" + imageId + ".png";

                } else {
                    File albumFull = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip");
                    if (!albumFull.exists()) {
                        albumFull.mkdirs();
                    }
                    File existingFile = new File(albumFull.getAbsolutePath() + "/Pip_Full" + imageId + ".png");
                    if (existingFile.exists()) {
                        // Returning early leaves saved false, but onPostExecute checks
                        // alreadyDownloaded first.
                        alreadyDownloaded = true;
                        return null;

                    } else {
                        filePath = albumFull.getAbsolutePath() + "/Pip_Full" + imageId + ".png";
                    }


                }


            } catch (Exception e) {
            }

            FileOutputStream mFileOutStream = null;
            try {
                mFileOutStream = new FileOutputStream(filePath);
                // saved is false when filePath was never set or the stream could not be opened, as
                // the exception is caught.
                saved = bm.compress(Bitmap.CompressFormat.PNG, 100, mFileOutStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mFileOutStream.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Existing files are reused: the preview is built from them, and no mask is fetched
            // and no database row added.
            if (alreadyDownloaded) {
                composeImage(imageId);
                Toast.makeText(getApplicationContext(), "Already Downloaded", Toast.LENGTH_SHORT).show();
                alreadyDownloaded = false;
                if (loader != null) {
                    loader.stop();
                    loader.setVisibility(View.INVISIBLE);
                }
                return;
            }
            if (!saved) {
                // Nothing is recorded, and no full image is left to pass for a finished download.
                new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Pip/Pip_Full" + imageId + ".png").delete();
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                isDownloadingMask = false;
                if (loader != null) {
                    loader.stop();
                    loader.setVisibility(View.INVISIBLE);
                }
                return;
            }
            // After the full pass, Glide loads maskUrl as a bitmap into imageTarget, which starts
            // the second pass.
            if (!isDownloadingMask) {
                com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(PIPActivity.this).asBitmap();
                request.load(maskUrl);
                request.placeholder(R.drawable.ic_launcher).into(imageTarget);
            } else {
                // After the mask pass the entry is stored, the effect strip is reloaded from
                // loadImages with its first entry highlighted, and the preview is built from the
                // two saved files.
                dbHelper.insertImage(imageId, thumbUrl, itemCoordinates);
                //Load items from db
                effectItems.clear();
                effectItems = effectLoader.loadImages(PIPActivity.this);
                effectAdapter.notifyDataSetChanged();
                isDownloadingMask = false;
                effectAdapter.selectedIndex = 0;
                effectAdapter.notifyDataSetChanged();
                if (loader != null) {
                    loader.stop();
                    loader.setVisibility(View.INVISIBLE);
                }
                composeImage(imageId);
            }

        }

    }

    /**
     * Receives the mask from Glide on the main thread. The flag is set before the task is created
     * because that task's onPreExecute and doInBackground read it to keep the progress bar and
     * pick the mask path.
     */
    SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // The loaded bitmap is the mask; save it next to the full frame
            isDownloadingMask = true;
            SaveImageTask saver = new SaveImageTask(resource);
            saver.execute();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            super.onLoadCleared(placeholder);
        }


    };

    /**
     * Loads a picked or captured image off the main thread, scaled and rotated by EXIF, and in
     * onPostExecute hands it to the layer named by the picking flags.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageLoadTask(boolean dateTempImage) {

        }

        /**
         * Decodes the image at the given path, scaled down to at most 612x816 and rotated by its EXIF orientation.
         */
        public Bitmap decodeScaled(String path) {
            Bitmap b = null;
            Bitmap target = null;

            // A string that resolves through the DATA column uses that path; when that gives null
            // the original string is used as a file path.
            String filePath = getPathFromUri(path);
            if (filePath == null) {
                filePath = path;
            }
            Log.e("FILE_PATH", filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This decode fills options.outWidth and outHeight with the full image size, which
            // sets the target size below.
            b = BitmapFactory.decodeFile(filePath, options);
            int finalHeight = options.outHeight;
            int finalWidth = options.outWidth;

            // The ratio is width over height computed in whole numbers before conversion, so a
            // portrait 3000x4000 image gives 0 and a landscape 4000x3000 image gives 1.
            float original_aspect_ratio = (finalWidth / finalHeight);


            // Images above 612 wide or 816 tall are fitted on one side: 3000x4000 takes the first
            // branch and becomes 612x816, while 4000x3000 takes the second and becomes 612x459.
            // Smaller images keep their size.
            if (finalHeight > 816 || finalWidth > 612) {
                //Checking both side in order not to distort the image
                if (original_aspect_ratio < (0.75f)) {
                    finalWidth = (int) ((816 / (float) finalHeight) * finalWidth);
                    finalHeight = 816;
                } else {
                    if (original_aspect_ratio > (0.75f)) {
                        finalHeight = (int) ((612 / (float) finalWidth) * finalHeight);
                        finalWidth = 612;
                    } else {
                        finalHeight = 816;
                        finalWidth = 612;
                    }
                }
            }
            BitmapLoader bitmapLoader = new BitmapLoader(PIPActivity.this);

            // The sample size comes from BitmapLoader for the target size; the exact scaling to
            // that size is done by the canvas below.
            options.inSampleSize = BitmapLoader.calculateInSampleSize(options, finalWidth, finalHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];


            try {

                b = BitmapFactory.decodeFile(filePath, options);


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                target = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // After the sampled decode, options.outWidth and outHeight hold the decoded size, so
            // these ratios map it onto the target; a 750x1000 decode into 612x816 scales by 0.816
            // on both axes.
            float scaleX = (finalWidth / (float) options.outWidth);
            float scaleY = (finalHeight / (float) options.outHeight);

            float pivotX = (finalWidth / 2.0f);
            float pivotY = (finalHeight / 2.0f);
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);

            Canvas canvas = new Canvas(target);
            canvas.setMatrix(matrix);
            // The bitmap is drawn centred on the target's centre and the matrix scales around that
            // same point, so the result fills the target.
            canvas.drawBitmap(b, pivotX - b.getWidth() / 2, pivotY - b.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            try {
                ExifInterface exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(
                        android.media.ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix mat = new Matrix();
                // EXIF orientations 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value,
                // including a missing tag read as 0, leaves an identity matrix.
                if (orientation == 6) {
                    mat.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    mat.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    mat.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                target = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), mat, true);
            } catch (IOException e) {
                // If the EXIF data cannot be read, the unrotated target is returned.
                e.printStackTrace();
            }

            return target;
        }

        @Override
        protected Bitmap doInBackground(String[] paths) {
            // A null path gives a null result, which onPostExecute ignores.
            if (paths[0] == null) {
                return null;
            }
            Bitmap bitmap = decodeScaled(paths[0]);
            return bitmap;
        }

        /**
         * Queries the resolver with the string parsed as a Uri; no cursor gives the Uri's path,
         * otherwise the DATA column of the first row is returned.
         */
        private String getPathFromUri(String path) {
            Uri uri = Uri.parse(path);
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(idx);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result changes nothing.
            if (result == null) {
                return;
            }
            // The result goes to whichever layer a flag names, and that flag is cleared; the
            // background is blurred at radius 12 for display while the unblurred copy is kept in
            // SharedState.
            if (isForegroundPicking) {
                isForegroundPicking = false;
                SharedState.setFirstBitmap(result);
                reattachImages();
            }

            if (isBackgroundPicking) {
                isBackgroundPicking = false;
                SharedState.setSecondBitmap(result);
                pipView.setCroppedBitmap(StackBlur.blur(SharedState.getSecondBitmap(), 12));

            }


        }
    }

}
