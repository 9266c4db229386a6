/*
 * Lets the user fill a magazine-style layout with their own photos, fetch more layouts from a
 * paged feed, and save the composed result as a PNG. After baseLayout is first measured,
 * ResourceLoadTask or BitmapLoadTask scales the layout image to that size, parses its coordinate
 * string with parseCrops, and builds a MaskedImageView plus one PipFrameView per crop rectangle.
 * Photos reach the layout through SharedState: the picking flags set by the dialogs decide whether
 * a result from onActivityResult or ImageDecodeTask becomes the first bitmap, shown in frame 0, or
 * the second, shown blurred in the MaskedImageView. Tapping a feed image runs DownloadTask and
 * then SaveImageTask twice, once for the full image and once for the mask, before the item is
 * recorded in MagazineDatabase and loaded from the saved files. The save button captures
 * baseLayout through SaveBitmapTask and passes the file to FinalSaveActivity.
 */
package net.nornefen.beautyb621c.magzine_module;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import java.io.OutputStream;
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
import net.nornefen.beautyb621c.magzine_module.database.MagazineDatabase;
import net.nornefen.beautyb621c.magzine_module.item.MagazineImage;
import net.nornefen.beautyb621c.magzine_module.item.MagazineItem;
import net.nornefen.beautyb621c.magzine_module.item.MagazineLoader;
import net.nornefen.beautyb621c.utils.BitmapLoader;
import net.nornefen.beautyb621c.utils.BitmapSaver;
import net.nornefen.beautyb621c.utils.BitmapStreamDecoder;
import net.nornefen.beautyb621c.utils.HorizontalListView;
import net.nornefen.beautyb621c.utils.MaskedImageView;
import net.nornefen.beautyb621c.utils.PipFrameView;
import net.nornefen.beautyb621c.utils.SharedState;
import net.nornefen.beautyb621c.utils.StackBlur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MagzineActivity extends Activity implements
        AdapterView.OnItemClickListener, OnTouchListener {

    /**
     * Spins progressImage while a feed page is loading; the grid update runnable and the load
     * tasks clear it.
     */
    Animation rotateAnimation;
    /**
     * Static, so every instance of this activity shares it. It becomes true when a fetch returns
     * no images, which stops the scroll listener from asking for more, and the grid button sets it
     * back to false before starting again at page 1.
     */
    private static boolean isFeedEnd = true;
    /**
     * Next feed page to fetch. The grid button resets it to 1 and loadNextPage advances it by one
     * after each non-empty page; it is written on the fetch thread.
     */
    public int currentPage = 1;
    /**
     * The loadLimit value that last started a fetch. Repeated scroll callbacks at the same
     * position compare against it, so one position starts one fetch; the grid button resets it to
     * 0.
     */
    private int lastLoadTrigger = 0;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the fetch thread run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Layouts shown in the horizontal category strip. The whole list is replaced by
     * MagazineLoader.loadItems in onCreate and again after a download is recorded.
     */
    ArrayList<MagazineItem> categoryItems = new ArrayList<MagazineItem>();
    /**
     * Feed images shown in photoGrid. Pages are appended on the main thread, and the grid button
     * clears the list before fetching again.
     */
    ArrayList<MagazineImage> imageItems = new ArrayList<MagazineImage>();
    /**
     * Entries of the last coordinate string split by parseCrops, one "l:t:r:b" entry per frame.
     */
    List<String> coordinateList;
    /**
     * Set by the dialogs just before picking or editing, these tell the result handlers which
     * SharedState slot gets the next image: foreground goes to the first bitmap, background to the
     * second. Each is cleared when its result is applied.
     */
    boolean pickingBackground = false;
    boolean pickingForeground = false;
    /**
     * Path of the last picked or camera image, resolved in onActivityResult and handed to
     * ImageDecodeTask.
     */
    public static String selectedPath = "";
    DottedProgressBar progressBar;
    MagazineLoader magazineLoader;
    /**
     * Read as the image path when a result with request code 13 arrives.
     */
    String cameraPath;
    /**
     * One view per crop rectangle of the current layout, with its list index as its frame id. The
     * load tasks replace the list on each layout load, and refreshFrames and onTouch walk it.
     */
    ArrayList<PipFrameView> frameViews = new ArrayList<PipFrameView>();
    /**
     * Measured size of baseLayout in pixels, recorded by the first pre-draw pass in onCreate. Both
     * load tasks divide it by the layout image size to get their scale factor, so it is zero until
     * that pass runs.
     */
    public int baseWidth;
    public int baseHeight;
    /**
     * Mask and image of the current layout. The load tasks set them, and their doInBackground
     * replaces overlayBitmap with a copy scaled to fill baseLayout.
     */
    Bitmap baseBitmap;
    Bitmap overlayBitmap;
    HorizontalListView categoryList;
    GridView photoGrid;
    ConstraintLayout mainLayout;
    ImageView saveButton;
    ImageView settingsButton;
    ImageView editButton;
    ImageView gridButton;
    /**
     * Coordinate string of the feed item last tapped; loadBitmapsById parses it for the downloaded
     * layout.
     */
    String coordinates;
    ImageView tempImageView;
    ImageView backButton;
    ImageView progressImage;
    DiscreteSeekBar blurSeekBar;
    MagazineDatabase database;
    /**
     * Title of the feed item last tapped. It names the saved files Mag_Full<id>.png and
     * Mag_Mask<id>.png and keys the database row.
     */
    String itemId;
    /**
     * Set by SaveImageTask when Mag_Full<id>.png is already on disk, and cleared by the same
     * task's onPostExecute after it loads the existing files.
     */
    boolean alreadyDownloaded = false;
    CategoryAdapter categoryAdapter;
    ImageGridAdapter imageGridAdapter;
    /**
     * Taken from the tapped feed item: thumbUrl is stored with the database row, and maskUrl is
     * fetched with Glide after the full image is saved.
     */
    String thumbUrl;
    String maskUrl;
    /**
     * Tells SaveImageTask which pass it is on: false while the full image is saved, true once the
     * Glide target has received the mask. It returns to false after the second pass or after a
     * failed save.
     */
    boolean downloaded;
    /**
     * Size of the layout image before scaling, the space the coordinate strings are written in.
     * The pre-draw step divides the measured tempImageView size by it to place the frames.
     */
    float previousBitmapWidth;
    float previousBitmapHeight;
    /**
     * Grid update run on the main thread after each page arrives; loadNextPage assigns it.
     */
    private Runnable updateGridRunnable;
    /**
     * Built by the load tasks from the mask, the scaled image and the blurred second bitmap. The
     * blur seek bar and background results call setCroppedBitmap on it, so those paths rely on a
     * layout having loaded.
     */
    MaskedImageView maskedView;
    /**
     * baseLayout receives touches and is captured by SaveBitmapTask; frameContainer holds
     * maskedView and frontLayout holds the frame views, both sized to tempImageView so the layers
     * line up.
     */
    RelativeLayout baseLayout;
    RelativeLayout frontLayout;
    RelativeLayout frameContainer;
    private FirebaseAnalytics firebaseAnalytics;

    // Resolves a file system path for a document, content or file Uri.
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        // DocumentsContract exists from API 19, so document URIs are only recognised from KitKat
        // on; older systems go straight to the scheme checks below.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:DCIM/a.jpg" splits into volume and relative path.
                // Only the primary volume is mapped onto external storage; any other volume
                // reaches the final return null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // A non-numeric id, as newer systems give, has no row there and no path.
                    if (!id.matches("\\d+")) {
                        return null;
                    }
                    // The numeric id is appended to the public downloads URI, and the _data column
                    // of that row becomes the path.
                    return getDataColumn(context,
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.valueOf(id).longValue()), null, null);
                }
                if (isMediaDocument(uri)) {
                    // A media document id such as "image:42" gives the collection from its type
                    // and the row from its number, which is bound to the _id selection.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            // For non-document URIs, content URIs are looked up by their _data column, file URIs
            // give their path directly, and any other scheme yields null.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Queries only the _data column and returns it from the first row. It returns null when the
     * resolver gives no cursor or no rows, and the cursor is closed in finally, including when
     * getColumnIndexOrThrow throws.
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * These three checks compare the URI authority with the external storage, downloads and media
     * document providers, and getPath uses them to choose how to read the document id.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri
                .getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri
                .getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri
                .getAuthority());
    }

    /**
     * The position comes from the category strip; an index outside categoryItems throws.
     */
    public MagazineItem getCategoryItem(int i) {
        return this.categoryItems.get(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10005 is the result of ChangeActivityOther, started by showEditDialog. The edited
        // image is read from BitmapStore.previewBitmap and copied as a mutable ARGB_8888 bitmap.
        if (resultCode == RESULT_OK && requestCode == 10005) {
            Bitmap bitmap = BitmapStore.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A foreground edit replaces the first bitmap, and refreshFrames puts it into frame 0.
            if (pickingForeground) {
                pickingForeground = false;
                SharedState.setFirstBitmap(bitmap);
                refreshFrames();
            }
            // A background edit replaces the second bitmap, which maskedView shows blurred with
            // radius 12, the seek bar's starting value.
            if (pickingBackground) {
                pickingBackground = false;
                SharedState.setSecondBitmap(bitmap);
                this.maskedView.setCroppedBitmap(StackBlur.blur(
                        SharedState.getSecondBitmap(), 12));
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 13 takes its image path from cameraPath, and its decode is started with
                // false.
                case 13:
                    selectedPath = cameraPath;
                    try {
                        if (Uri.parse(selectedPath) == null) {
                            Toast.makeText(this, "Memory is Low.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (Uri.parse(selectedPath) != null) {
                            new ImageDecodeTask(false).execute(selectedPath);
                            // The task applies and clears the picking flags itself
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Code 99 is the chooser started by openImagePicker.
                case 99:
                    if (resultCode == RESULT_OK && data != null) {
                        try {
                            Uri selectedImage = data.getData();

                            Log.d("selectedimage", "selectedimage =" + selectedImage);

                            if (selectedImage == null) {
                                Toast.makeText(this, "Impossible to find image.", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // Content URIs go through getPath, file URIs are used directly after
                            // stripping the scheme, and any other URI goes to BitmapSaver.
                            // Whatever path results must exist on disk before it is decoded.
                            if (selectedImage.toString()
                                    .startsWith("content://")) {
                                selectedPath = getPath(this, selectedImage);
                            } else if (selectedImage.toString()
                                    .startsWith("file://")) {
                                selectedPath = Uri.decode(selectedImage.toString()).replace("file://", "");
                            } else {
                                selectedPath = BitmapSaver.getRealPath(selectedImage, this);
                            }

                            if (selectedPath == null) {
                                Toast.makeText(this, "Error Fetching Image", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            if (selectedPath != null && !new File(selectedPath).exists()) {
                                Toast.makeText(this, "Impossible to find image.", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            if (Uri.parse(selectedPath) != null) {
                                new ImageDecodeTask(true).execute(selectedPath);
                                // The task applies and clears the picking flags itself
                                return;
                            }
                        } catch (OutOfMemoryError e) {
                            // An image too large to decode here ends with a toast, and the flags
                            // are cleared below.
                            e.printStackTrace();
                            Toast.makeText(this, "Picture Size is Too Big", Toast.LENGTH_SHORT).show();
                        }
                    }
                default:
                    break;
            }
        }
        // Both flags are cleared on every result, including cancellation. This stops a stale flag
        // from sending a later decode into the wrong slot. A started decode returns above, because
        // that task reads the flags in onPostExecute.
        this.pickingForeground = false;
        this.pickingBackground = false;
    }

    /**
     * Parses "l:t:r:b" entries separated by commas into one SharedState per frame, multiplying x
     * values by scaleX and y values by scaleY. Example: "10:20:110:220" with scaleX 2 and scaleY
     * 0.5 gives left 20, top 10, right 220, bottom 110. A malformed entry throws from parseFloat
     * or get, and each call also overwrites coordinateList.
     */
    ArrayList<SharedState> parseCrops(float scaleX, float scaleY, String coordinates) {
        ArrayList<SharedState> crops = new ArrayList<>();
        Log.i("coordinates", coordinates);
        crops.clear();
        this.coordinateList = Arrays.asList(coordinates.split(","));
        Log.i("lenght", this.coordinateList.size() + "");
        for (int i = 0; i < this.coordinateList.size(); i++) {
            List<String> coordinatesPair = Arrays.asList(this.coordinateList.get(i).split(":"));
            Log.i("arrays", coordinateList.get(i));
            SharedState crop = new SharedState();
            crop.cropLeft = Float.parseFloat(coordinatesPair.get(0));
            crop.cropTop = Float.parseFloat(coordinatesPair.get(1));
            crop.cropRight = Float.parseFloat(coordinatesPair.get(2));
            crop.cropBottom = Float.parseFloat(coordinatesPair.get(3));
            crop.cropLeft *= scaleX;
            crop.cropRight *= scaleX;
            crop.cropTop *= scaleY;
            crop.cropBottom *= scaleY;
            crops.add(crop);
        }
        return crops;
    }

    /**
     * Loads a downloaded layout from its saved files. SharedState.getMagazineCategoryId(item) is
     * the file key, and the item's own coordinate string places the frames.
     */
    private void loadItemBitmaps(MagazineItem item) {
        try {
            String frameId = SharedState.getMagazineCategoryId(item);
            String coordinates = item.coordinates;
            // Paths follow the naming used by SaveImageTask: Mag_Full<id>.png and
            // MaskImages/Mag_Mask<id>.png. If a file is missing, its decode returns null and
            // nothing is loaded.
            File mag_full_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine");
            File mag_mask_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine/MaskImages");
            // This only shows a toast; the method still tries both decodes, and the null check
            // below ends it.
            if (!mag_full_dir.exists())
                Toast.makeText(this.getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            String mag_full_path = mag_full_dir.getAbsolutePath() + "/Mag_Full" + frameId + ".png";
            String mag_mask_path = mag_mask_dir.getAbsolutePath() + "/Mag_Mask" + frameId + ".png";
            Bitmap mask = BitmapFactory.decodeFile(mag_mask_path);
            Bitmap full = BitmapFactory.decodeFile(mag_full_path);
            if (mask == null || full == null) {
                Toast.makeText(this.getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            // The task constructor makes the mask baseBitmap and the full image overlayBitmap.
            new BitmapLoadTask(mask, full, coordinates).execute();
        } catch (Exception e) {
            // Any other failure is only logged, and the current layout stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Only frame 0 receives the first bitmap. It is placed at that frame's current left and top
     * and marked attached, and other frames keep what they hold.
     */
    public void refreshFrames() {
        for (PipFrameView box : this.frameViews) {
            if (box.getFrame_id() == 0) {
                box.setScaledImage(SharedState.getFirstBitmap(), box.getLeft(), box.getTop());
                box.setImageAttach(true);

            }
        }
    }

    /**
     * Builds the dialog for replacing or blurring images. Foreground and background set their
     * picking flag and open the chooser with request 99; the blur option only shows the seek bar,
     * whose stop-tracking listener applies the blur.
     */
    public void showImportDialog(Activity activity) {
        final Dialog dialog = new Dialog(MagzineActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mag_import_dialogg);
        // A transparent window background means only the dialog layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        ViewGroup changeForeground = (ConstraintLayout) dialog.findViewById(R.id.changeForground);
        ViewGroup changeBackground = (ConstraintLayout) dialog.findViewById(R.id.changeBackground);
        ViewGroup changeBlur = (ConstraintLayout) dialog.findViewById(R.id.changeBlur);
        ((Button) dialog.findViewById(R.id.editcancel)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        changeForeground.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                MagzineActivity.this.pickingForeground = true;
                MagzineActivity.this.openImagePicker();
            }
        });
        changeBlur.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                blurSeekBar.setVisibility(View.VISIBLE);
            }
        });
        changeBackground.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                MagzineActivity.this.pickingBackground = true;
                MagzineActivity.this.openImagePicker();
            }
        });
        dialog.show();
    }

    /**
     * Builds the dialog for editing the current images. Each option sets its picking flag, copies
     * the current bitmap into BitmapStore.sourceBitmap and starts ChangeActivityOther with request
     * 10005; onActivityResult reads the edited copy from BitmapStore.previewBitmap.
     */
    public void showEditDialog(Activity activity) {
        final Dialog dialog = new Dialog(MagzineActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_dialog_edit);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        ViewGroup editForeground = (ConstraintLayout) dialog.findViewById(R.id.editForground);
        ViewGroup editBackground = (ConstraintLayout) dialog.findViewById(R.id.editBackground);
        ((Button) dialog.findViewById(R.id.editcancel)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        editForeground.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                MagzineActivity.this.pickingForeground = true;
                // The copy is a separate mutable bitmap, so changes made to it do not reach the
                // bitmap held in SharedState.
                BitmapStore.sourceBitmap = SharedState.getFirstBitmap().copy(Bitmap.Config.ARGB_8888, true);
                MagzineActivity.this.startActivityForResult(new Intent(MagzineActivity.this, ChangeActivityOther.class),
                        10005);
            }
        });
        editBackground.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                MagzineActivity.this.pickingBackground = true;
                BitmapStore.sourceBitmap = SharedState.getSecondBitmap().copy(Bitmap.Config.ARGB_8888, true);
                MagzineActivity.this.startActivityForResult(new Intent(MagzineActivity.this, ChangeActivityOther.class),
                        10005);
            }
        });
        dialog.show();
    }

    /**
     * Fetches a URL and decodes the stream through BitmapStreamDecoder, bounded by the display's
     * pixel size. It does network I/O, so it runs from DownloadTask.doInBackground. Any
     * IOException gives null, which DownloadTask treats as nothing to save.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            return BitmapStreamDecoder.decodeStream(inputStream, displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request code 99 routes the choice to the gallery branch of onActivityResult.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose Pic"), 99);
    }

    /**
     * The first back press closes the feed panel; otherwise a confirmation dialog asks before
     * finishing.
     */
    public void onBackPressed() {
        if (mainLayout.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.GONE);
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(getResources().getString(R.string.duwte));
        adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Setting progressBar to null before finishing makes pending task callbacks skip
                // it, since each one checks for null.
                MagzineActivity.this.progressBar = null;
                MagzineActivity.this.finish();
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.no), null);
        adb.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so the window setup runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.magzine_activity);
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.saveButton = (ImageView) findViewById(R.id.save_btn);
        this.gridButton = (ImageView) findViewById(R.id.showGrid);
        this.frameContainer = (RelativeLayout) findViewById(R.id.addFrame);
        this.photoGrid = (GridView) findViewById(R.id.photoGrid);
        this.categoryList = (HorizontalListView) findViewById(R.id.horizontallistview1);
        this.categoryList.setDividerWidth(5);
        this.mainLayout = (ConstraintLayout) findViewById(R.id.rl_mainLayout);
        this.settingsButton = (ImageView) findViewById(R.id.ib_settings);
        this.editButton = (ImageView) findViewById(R.id.ib_edit);
        this.blurSeekBar = (DiscreteSeekBar) findViewById(R.id.seekBarforblur);
        // Stays hidden until the import dialog's blur option shows it.
        this.blurSeekBar.setVisibility(View.GONE);
        this.progressBar = (DottedProgressBar) findViewById(R.id.progress);

        // Reports the screen view to both analytics services under the same screen name.
        Tracker tracker = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("PIP Magzine Screen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "PIP Magzine Screen");
        firebaseAnalytics.logEvent("select_content", bundle);
        this.tempImageView = (ImageView) findViewById(R.id.addImageTemp);
        this.frontLayout = (RelativeLayout) findViewById(R.id.addImageFront);
        this.baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        this.baseLayout.setOnTouchListener(this);
        // Runs once, after baseLayout is measured but before its first draw, because the listener
        // removes itself. The first bundled layout can only be scaled once baseWidth and
        // baseHeight are known, so its load starts here.
        this.baseLayout.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            public boolean onPreDraw() {
                MagzineActivity.this.baseLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                MagzineActivity.this.baseWidth = MagzineActivity.this.baseLayout.getMeasuredWidth();
                MagzineActivity.this.baseHeight = MagzineActivity.this.baseLayout.getMeasuredHeight();
                Log.e("Width", MagzineActivity.this.baseWidth + "");
                Log.e("height", MagzineActivity.this.baseHeight + "");
                new ResourceLoadTask(MagazineLoader.MASK_DRAWABLES[0], MagazineLoader.DRAWABLES[0], MagazineLoader.COORDINATES[0]).execute();
                return true;
            }
        });
        // The save task shows a progress dialog from its constructor and captures the layout
        // before writing.
        this.saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                new SaveBitmapTask(true).execute();
            }
        });

        // Asks for the same confirmation as onBackPressed, without the feed panel check.
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(MagzineActivity.this);
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setMessage(MagzineActivity.this.getResources().getString(R.string.duwte));
                adb.setPositiveButton(MagzineActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MagzineActivity.this.progressBar = null;
                        MagzineActivity.this.finish();
                    }
                });
                adb.setNegativeButton(MagzineActivity.this.getResources().getString(R.string.no), null);
                adb.show();
            }
        });

        this.progressImage = (ImageView) findViewById(R.id.progressMain);
        this.progressImage.setVisibility(View.GONE);
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
        // The maximum blur radius is 40, and progress starts at 12, the radius used when images
        // are first shown.
        this.blurSeekBar.setMax(40);
        this.blurSeekBar.setProgress(12);
        this.categoryList.setOnItemClickListener(this);
        this.database = new MagazineDatabase(this);
        this.magazineLoader = new MagazineLoader();
        // The category list comes from MagazineLoader.loadItems, and position 0 starts
        // highlighted.
        this.categoryItems = this.magazineLoader.loadItems(this);
        this.categoryAdapter = new CategoryAdapter();
        this.categoryList.setAdapter(this.categoryAdapter);
        this.categoryAdapter.selectedPosition = 0;
        this.categoryAdapter.notifyDataSetChanged();
        // The blur is applied only when the user lifts the finger, using the chosen value as the
        // radius on the second bitmap; intermediate values change nothing.
        this.blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
            }

            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                MagzineActivity.this.maskedView.setCroppedBitmap(StackBlur.blur(SharedState.getSecondBitmap(), discreteSeekBar.getProgress()));
            }

            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
        this.settingsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                MagzineActivity.this.showImportDialog(MagzineActivity.this);
            }
        });
        this.editButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                MagzineActivity.this.showEditDialog(MagzineActivity.this);
            }
        });
        // Without a connection only a toast appears. Otherwise paging restarts from page 1 with
        // the list cleared and the end-of-feed flag reset, and the panel opens when the first page
        // arrives through updateGridRunnable.
        this.gridButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (FlickrUtils.isNetworkAvailable(MagzineActivity.this)) {
                    currentPage = 1;
                    progressImage.setVisibility(View.VISIBLE);
                    progressImage.startAnimation(rotateAnimation);
                    imageItems.clear();
                    MagzineActivity.isFeedEnd = false;
                    MagzineActivity.this.lastLoadTrigger = 0;
                    MagzineActivity.this.loadNextPage();
                    blurSeekBar.setVisibility(View.GONE);
                    blurSeekBar.setProgress(12);
                    return;
                }
                Toast.makeText(MagzineActivity.this, "Check Connectivity", Toast.LENGTH_SHORT).show();
            }
        });
        this.imageGridAdapter = new ImageGridAdapter();
        this.photoGrid.setAdapter(this.imageGridAdapter);
        this.photoGrid.setFastScrollEnabled(true);
        this.photoGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // These accessors are used as the code names them. The values land in link,
                // maskUrl, thumbUrl and itemId as shown, and the download, mask fetch, database
                // row and filenames are built from them.
                String link = SharedState.getMagazineItemId(MagzineActivity.this.imageItems.get(position)).toString();
                MagzineActivity.this.maskUrl = SharedState.getMagazineItemSubtitle(imageItems.get(position)).toString();
                MagzineActivity.this.thumbUrl = SharedState.getMagazineItemUrl(imageItems.get(position)).toString();
                MagzineActivity.this.coordinates = imageItems.get(position).coordinates;
                MagzineActivity.this.itemId = SharedState.getMagazineItemTitle(imageItems.get(position)).toString();
                // DownloadTask fetches the full image from link and starts the save chain.
                new DownloadTask(link).execute();
            }
        });
        // Fetches the next page when the last visible position reaches the end of imageItems.
        // Example: with 20 items, first visible 14 and 6 visible, loadLimit is 20, equal to the
        // size, so a fetch starts and lastLoadTrigger becomes 20; later callbacks at 20 do nothing
        // until the list grows, and none fetch once the feed has ended.
        this.photoGrid.setOnScrollListener(new OnScrollListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int loadLimit = firstVisibleItem + visibleItemCount;
                Log.i("totalItemCount", "" + totalItemCount);
                Log.i("_feed_size", imageItems.size() + " listview size" + absListView.getCount());
                if (loadLimit > 0 && totalItemCount > 0 && totalItemCount <= imageItems.size() && loadLimit == imageItems.size() && !MagzineActivity.isFeedEnd && MagzineActivity.this.lastLoadTrigger != loadLimit) {
                    MagzineActivity.this.lastLoadTrigger = loadLimit;
                    MagzineActivity.this.loadNextPage();
                }
            }

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }
        });
    }

    /**
     * Reloads the layout for a downloaded feed item from Mag_Full<id>.png and Mag_Mask<id>.png,
     * using the coordinate string of the tapped feed item. SaveImageTask calls it once the files
     * exist, and it hands both decodes to BitmapLoadTask as they are.
     */
    private void loadBitmapsById(String frameId) {
        String coordinates = this.coordinates;
        File mag_full_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine");
        File mag_mask_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine/MaskImages");
        if (!mag_full_dir.exists())
            Toast.makeText(this.getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        String mag_full_path = mag_full_dir.getAbsolutePath() + "/Mag_Full" + frameId + ".png";
        String mag_mask_path = mag_mask_dir.getAbsolutePath() + "/Mag_Mask" + frameId + ".png";
        Bitmap mask = BitmapFactory.decodeFile(mag_mask_path);
        new BitmapLoadTask(mask, BitmapFactory.decodeFile(mag_full_path), coordinates).execute();
    }

    /**
     * Decodes a picked or camera image off the main thread into a bitmap no larger than 612 by
     * 816, turns it upright by its EXIF orientation, and stores it in the slot chosen by the
     * picking flags.
     */
    class ImageDecodeTask extends AsyncTask<String, Void, Bitmap> {

        public ImageDecodeTask(boolean fromGallery) {
        }

        /**
         * Looks the path up through the content resolver: without a cursor the Uri's own path part
         * is used, otherwise the _data column of the first row.
         */
        private String resolvePath(String uri) {
            Uri realUri = Uri.parse(uri);
            Cursor cursor = getContentResolver().query(realUri, null, null, null, null);
            if (cursor == null) {
                return realUri.getPath();
            }
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        }

        /**
         * The first decode serves to fill options.outWidth and outHeight. The image is then
         * decoded again with a sample size and drawn, scaled, into a new bitmap of the target
         * size.
         */
        public Bitmap decodeScaled(String uri) {
            float bitmapMaxWidth = 612.0f;
            float bitmapMaxHeight = 816.0f;
            String resolvedPath = resolvePath(uri);
            if (resolvedPath == null) {
                resolvedPath = uri;
            }
            Log.e("FILE_PATH", resolvedPath);
            int desiredWidth = 0;
            int desiredHeight = 0;
            Bitmap target = null;
            Bitmap decoded = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            decoded = BitmapFactory.decodeFile(resolvedPath, options);
            float actualHeight = options.outHeight;
            float actualWidth = options.outWidth;
            float imgRatio = actualWidth / actualHeight;
            // Examples: 1200x800 is wider than 3:4, giving width 612 and height 800*612/1200 =
            // 408; 2000x4000 is taller, giving height 816 and width 408; 3000x4000 is exactly 3:4
            // and becomes 612x816; 600x800 fits and keeps its size.
            if (actualHeight > bitmapMaxHeight || actualWidth > bitmapMaxWidth) {
                // taller than 3:4, fit to the maximum height
                if (imgRatio < 0.75f) {
                    desiredHeight = (int) bitmapMaxHeight;
                    desiredWidth = (int) ((bitmapMaxHeight / actualHeight) * actualWidth);
                }
                // wider than 3:4, fit to the maximum width
                else if (imgRatio > 0.75f) {
                    desiredHeight = (int) ((bitmapMaxWidth / actualWidth) * actualHeight);
                    desiredWidth = (int) bitmapMaxWidth;
                }
                // exactly 3:4
                else {
                    desiredHeight = (int) bitmapMaxHeight;
                    desiredWidth = (int) bitmapMaxWidth;
                }
            } else {
                desiredHeight = (int) actualHeight;
                desiredWidth = (int) actualWidth;
            }

            BitmapLoader sample = new BitmapLoader(MagzineActivity.this);
            // The sample size from BitmapLoader shrinks the second decode toward the target size,
            // after which options.outWidth and outHeight describe the sampled bitmap.
            options.inSampleSize = sample
                    .calculateInSampleSize(options, desiredWidth, desiredHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
            try {
                decoded = BitmapFactory.decodeFile(resolvedPath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                target = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The ratios map the sampled size onto the target size, and scaling about the centre
            // after drawing the bitmap centred makes it fill the target. Example: a 600x400
            // sampled bitmap drawn into a 612x408 target gives 1.02 on both axes.
            float ratioX = desiredWidth / (float) options.outWidth;
            float ratioY = desiredHeight / (float) options.outHeight;
            float middleX = desiredWidth / 2.0f;
            float middleY = desiredHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(target);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(decoded, middleX - decoded.getWidth() / 2, middleY - decoded.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            // Orientation 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value, including
            // the default 0, leaves the matrix at identity. An IOException keeps the unrotated
            // bitmap.
            ExifInterface exif;
            try {
                exif = new ExifInterface(resolvedPath);

                String sOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) + "";

                Log.d("EXIF", "Exif: " + sOrientation);
                Matrix rotateMatrix = new Matrix();

                if (Integer.parseInt(sOrientation) == 6) {
                    rotateMatrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + sOrientation);

                } else if (Integer.parseInt(sOrientation) == 3) {
                    rotateMatrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + sOrientation);
                } else if (Integer.parseInt(sOrientation) == 8) {
                    rotateMatrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + sOrientation);
                }

                target = Bitmap.createBitmap(target, 0, 0, target.getWidth(),
                        target.getHeight(), rotateMatrix, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return target;
        }

        /**
         * A null path yields null, which onPostExecute ignores.
         */
        protected Bitmap doInBackground(String... uri) {
            if (uri[0] != null) {
                return this.decodeScaled(uri[0]);
            }
            return null;
        }

        /**
         * Runs on the main thread and applies the result like the 10005 branch of
         * onActivityResult, except that the bitmap is stored without a copy.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (pickingForeground) {
                pickingForeground = false;
                SharedState.setFirstBitmap(result);
                refreshFrames();
            }
            if (pickingBackground) {
                pickingBackground = false;
                SharedState.setSecondBitmap(result);
                maskedView.setCroppedBitmap(StackBlur.blur(SharedState.getSecondBitmap(), 12));
            }
        }
    }

    /**
     * Shows categoryItems in the horizontal strip. Only the row at selectedPosition shows its
     * highlight background, and -1 highlights none.
     */
    public class CategoryAdapter extends BaseAdapter {
        public int selectedPosition;
        MagazineItem currentItem;
        private LayoutInflater inflater;

        public CategoryAdapter() {
            this.selectedPosition = -1;
            this.inflater = (LayoutInflater) MagzineActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return categoryItems.size();
        }

        public MagazineItem getItem(int position) {
            return categoryItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, so the highlight and image are set on every call,
         * not only when a row is inflated.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.mag_grid_item, null);
                holder.cover = (ImageView) view.findViewById(R.id.cover);
                holder.background = (ImageView) view.findViewById(R.id.icon_background);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (this.selectedPosition == position) {
                holder.background.setVisibility(View.VISIBLE);
            } else {
                holder.background.setVisibility(View.GONE);
            }
            this.currentItem = getItem(position);
            // A non-zero thumbDrawable means a bundled layout with a resource thumbnail; otherwise
            // Glide loads String.valueOf(SharedState.getMagazineCategoryName(currentItem)) with a
            // placeholder.
            if (this.currentItem.thumbDrawable != 0) {
                holder.cover.setImageResource(this.currentItem.thumbDrawable);
            } else {
                com.bumptech.glide.RequestBuilder requestCreator = com.bumptech.glide.Glide.with(MagzineActivity.this).load(String.valueOf(SharedState.getMagazineCategoryName(currentItem)))
                        .placeholder(R.drawable.place_holder);
                requestCreator.into(holder.cover);
            }
            holder.cover.setScaleType(ScaleType.FIT_XY);
            holder.cover.setPadding(9, 12, 9, 9);
            return view;
        }
    }

    /**
     * Both adapters use it; the image grid fills only cover.
     */
    class ViewHolder {
        ImageView cover;
        ImageView background;
    }

    /**
     * Loads a bundled layout from resource ids. onPreExecute decodes both resources,
     * doInBackground scales the image to baseLayout, and onPostExecute builds the masked view and
     * the frames once tempImageView is measured.
     */
    class ResourceLoadTask extends AsyncTask<String, Void, Void> {
        ArrayList<SharedState> crops = new ArrayList();
        int baseResId;
        String coordinates;
        int overlayResId;

        public ResourceLoadTask(int baseResId, int overlayResId, String coordinate) {
            this.crops.clear();
            this.baseResId = baseResId;
            this.overlayResId = overlayResId;
            this.coordinates = coordinate;
        }

        /**
         * The larger of the two scale factors is used on both axes, so the image keeps its aspect
         * ratio and covers baseLayout in both directions. Example: a 600x800 image in a 1080x1600
         * layout gives scaleX 1.8 and scaleY 2.0, so it becomes 1200x1600. The crops parsed here
         * are replaced in onPostExecute.
         */
        protected Void doInBackground(String... params) {
            previousBitmapWidth = overlayBitmap.getWidth();
            previousBitmapHeight = overlayBitmap.getHeight();
            Log.e("previousBitmapWidth", previousBitmapWidth + "");
            Log.e("previousBitmapheight", previousBitmapHeight + "");
            float scaleX = baseWidth / previousBitmapWidth;
            float scaleY = baseHeight / previousBitmapHeight;
            Log.e("scaleX", scaleX + "");
            Log.e("scaleY", scaleY + "");
            Matrix matrix;
            if (scaleX > scaleY) {
                matrix = new Matrix();
                matrix.setScale(scaleX, scaleX);
                overlayBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), matrix, true);
                crops = parseCrops(scaleX, scaleX, coordinates);
            } else {
                matrix = new Matrix();
                matrix.setScale(scaleY, scaleY);
                overlayBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), matrix, true);
                crops = parseCrops(scaleY, scaleY, coordinates);
            }

            return null;
        }

        /**
         * Shows the scaled image in tempImageView. When both bitmaps exist, it builds a
         * MaskedImageView from the mask, the image and the second bitmap blurred at radius 12. The
         * frames wait for the next pre-draw, because tempImageView has no measured size until
         * then.
         */
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressImage.clearAnimation();
            progressImage.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.stop();
                progressBar.setVisibility(View.INVISIBLE);
            }
            tempImageView.setImageBitmap(overlayBitmap);
            tempImageView.invalidate();
            if (!(baseBitmap == null || overlayBitmap == null)) {
                maskedView = new MaskedImageView(MagzineActivity.this, baseBitmap, overlayBitmap, StackBlur.blur(SharedState.getSecondBitmap(), 12));

                // frameContainer and frontLayout take tempImageView's measured size and are
                // centred, so the masked view and the frames line up with the shown image.
                // Coordinates are parsed again, scaled by measured size over original image size.
                // Example: a 600x800 image measured at 540x720 gives 0.9 on both axes, so
                // "100:100:300:400" becomes a 180x270 frame at margins 90, 90.
                tempImageView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                    public boolean onPreDraw() {
                        tempImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int tempimageHeight = tempImageView.getMeasuredHeight();
                        int tempImageWidth = tempImageView.getMeasuredWidth();
                        frameContainer.removeAllViews();
                        frameContainer.setLayoutParams(new RelativeLayout.LayoutParams(tempImageWidth, tempimageHeight));
                        ((RelativeLayout.LayoutParams) frameContainer.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        frameContainer.invalidate();
                        frameContainer.addView(maskedView);
                        maskedView.invalidate();
                        frontLayout.setLayoutParams(new RelativeLayout.LayoutParams(tempImageWidth, tempimageHeight));
                        ((RelativeLayout.LayoutParams) frontLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        frontLayout.invalidate();
                        crops = parseCrops(tempImageWidth / previousBitmapWidth, tempimageHeight / previousBitmapHeight, coordinates);
                        frameViews = new ArrayList();
                        frameViews.clear();
                        frontLayout.removeAllViews();
                        // Each frame is placed by its left and top margins, and its index is its
                        // frame id; refreshFrames then fills frame 0 with the first bitmap.
                        for (int i = 0; i < crops.size(); i++) {
                            PipFrameView frameView = new PipFrameView(getApplicationContext(), MagzineActivity.this);
                            float l = crops.get(i).cropLeft;
                            float t = crops.get(i).cropTop;
                            float r = crops.get(i).cropRight;
                            float b = crops.get(i).cropBottom;
                            float layoutWidth = r - l;
                            float layoutHeight = b - t;
                            frameView.setViewSize((int) l, (int) t, layoutWidth, layoutHeight, 0.0f);
                            frameView.setFrame_id(i);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) layoutWidth, (int) layoutHeight);
                            lp.setMargins((int) l, (int) t, 0, 0);
                            frameView.setLayoutParams(lp);
                            frameViews.add(frameView);
                            frontLayout.addView(frameView);
                        }
                        refreshFrames();
                        return true;
                    }
                });
            }
        }

        /**
         * Decoding here, on the main thread, has the bitmaps ready before doInBackground reads
         * overlayBitmap.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.start();
            }
            baseBitmap = BitmapFactory.decodeResource(MagzineActivity.this.getResources(), baseResId);
            overlayBitmap = BitmapFactory.decodeResource(MagzineActivity.this.getResources(), overlayResId);
        }
    }

    /**
     * Uses the same scaling and frame building as ResourceLoadTask, for bitmaps decoded from saved
     * files. The constructor stores them in the activity fields on the calling thread. The masked
     * view is added straight away, and the pre-draw step sizes only frontLayout and builds frames
     * whether or not a masked view was made.
     */
    class BitmapLoadTask extends AsyncTask<String, Void, Void> {
        ArrayList<SharedState> crops;
        String coordinates;

        public BitmapLoadTask(Bitmap baseBitmap, Bitmap overlayBitmap, String coordinate) {
            this.crops = new ArrayList();
            this.crops.clear();
            MagzineActivity.this.baseBitmap = baseBitmap;
            MagzineActivity.this.overlayBitmap = overlayBitmap;
            this.coordinates = coordinate;
        }

        /**
         * Uses the same fill scaling as ResourceLoadTask: the larger factor applies to both axes,
         * and the crops parsed here are replaced after measurement.
         */
        protected Void doInBackground(String... params) {
            previousBitmapWidth = overlayBitmap.getWidth();
            previousBitmapHeight = overlayBitmap.getHeight();
            Log.e("previousBitmapWidth", previousBitmapWidth + "");
            Log.e("previousBitmapheight", previousBitmapHeight + "");
            float scaleX = baseWidth / previousBitmapWidth;
            float scaleY = baseHeight / previousBitmapHeight;
            Log.e("scaleX", scaleX + "");
            Log.e("scaleY", scaleY + "");
            Matrix matrix;
            if (scaleX > scaleY) {
                matrix = new Matrix();
                matrix.setScale(scaleX, scaleX);
                overlayBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), matrix, true);
                crops = parseCrops(scaleX, scaleX, coordinates);
            } else {
                matrix = new Matrix();
                matrix.setScale(scaleY, scaleY);
                overlayBitmap = Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight(), matrix, true);
                crops = parseCrops(scaleY, scaleY, coordinates);
            }

            return null;
        }

        /**
         * Shows the scaled image. When both bitmaps exist, a new masked view replaces the contents
         * of frameContainer.
         */
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressImage.clearAnimation();
            progressImage.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.stop();
                progressBar.setVisibility(View.INVISIBLE);
            }
            tempImageView.setImageBitmap(overlayBitmap);
            tempImageView.invalidate();
            if (!(baseBitmap == null || overlayBitmap == null)) {
                maskedView = new MaskedImageView(MagzineActivity.this, baseBitmap, overlayBitmap, StackBlur.blur(SharedState.getSecondBitmap(), 12));
                frameContainer.removeAllViews();
                frameContainer.addView(maskedView);
                maskedView.invalidate();
            }

            // Once tempImageView is measured, frontLayout is sized and centred to it. The frames
            // are rebuilt from the coordinates, scaled by measured size over original image size,
            // as in ResourceLoadTask.
            tempImageView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                public boolean onPreDraw() {
                    tempImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int tempimageHeight = tempImageView.getMeasuredHeight();
                    int tempImageWidth = tempImageView.getMeasuredWidth();
                    frontLayout.setLayoutParams(new RelativeLayout.LayoutParams(tempImageWidth, tempimageHeight));
                    ((RelativeLayout.LayoutParams) frontLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    frontLayout.invalidate();
                    crops = parseCrops(tempImageWidth / previousBitmapWidth, tempimageHeight / previousBitmapHeight, coordinates);
                    frameViews = new ArrayList();
                    frameViews.clear();
                    frontLayout.removeAllViews();
                    for (int i = 0; i < crops.size(); i++) {
                        PipFrameView frameView = new PipFrameView(getApplicationContext(), MagzineActivity.this);

                        float l = crops.get(i).cropLeft;
                        float t = crops.get(i).cropTop;
                        float r = crops.get(i).cropRight;
                        float b = crops.get(i).cropBottom;
                        float layoutWidth = r - l;
                        float layoutHeight = b - t;
                        frameView.setViewSize((int) l, (int) t, layoutWidth, layoutHeight, 0.0f);
                        frameView.setFrame_id(i);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) layoutWidth, (int) layoutHeight);
                        lp.setMargins((int) l, (int) t, 0, 0);
                        frameView.setLayoutParams(lp);
                        frameViews.add(frameView);
                        frontLayout.addView(frameView);
                    }
                    refreshFrames();
                    return true;
                }
            });
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.start();
            }

        }
    }

    /**
     * Tapping a category hides the blur bar, resets it to 12 and moves the highlight. The layout
     * loads from resources when the item has a bundled thumbnail, otherwise from its saved files.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        blurSeekBar.setVisibility(View.GONE);
        blurSeekBar.setProgress(12);
        MagazineItem item = getCategoryItem(position);
        categoryAdapter.selectedPosition = position;
        categoryAdapter.notifyDataSetChanged();
        if (item.thumbDrawable != 0) {
            new ResourceLoadTask(item.maskDrawable, item.imageDrawable, item.coordinates).execute();
        } else {
            loadItemBitmaps(item);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // All touches on the base layout go to every frame's image view. Each frame decides
        // whether the event applies to it. frameViews is empty until the first layout pass.
        for (PipFrameView photoFrameView : frameViews) {
            photoFrameView.imageView.onTouchEvent(motionEvent);
        }
        // Returning true consumes the down event, so baseLayout keeps receiving the rest of the
        // gesture.
        return true;
    }


    /**
     * Shows imageItems in photoGrid. Picasso loads each thumbnail from the same accessor that the
     * grid click stores as thumbUrl.
     */
    public class ImageGridAdapter extends BaseAdapter {
        MagazineImage currentItem;
        /**
         * Created when the adapter is built in onCreate, after the content view is set.
         */
        private LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));

        public int getCount() {
            return imageItems.size();
        }

        public MagazineImage getItem(int position) {
            return imageItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.mag_gridview_custom, null);
                holder.cover = (ImageView) view.findViewById(R.id.grid_cover);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            this.currentItem = getItem(position);

            com.squareup.picasso.RequestCreator loader = Picasso.get().load((String.valueOf(SharedState.getMagazineItemUrl(this.currentItem))));
            loader.placeholder(R.drawable.place_holder);
            loader.into(holder.cover);
            holder.cover.setScaleType(ScaleType.FIT_XY);
            return view;
        }
    }

    /**
     * Fetches the page numbered currentPage on a new thread. A non-empty page is kept and
     * currentPage advances; an empty result when currentPage is 0 retries page 1; any other empty
     * result marks the feed ended. Example: page 1 returning 20 images leaves currentPage at 2,
     * and if page 3 is empty, isFeedEnd becomes true and scrolling stops fetching.
     */
    private void loadNextPage() {
        new Thread(new Runnable() {
            public void run() {
                MagazineLoader magazineLoader = new MagazineLoader();
                final ArrayList<MagazineImage> page = new ArrayList<MagazineImage>();
                ArrayList<MagazineImage> images = magazineLoader.fetchPage(MagzineActivity.this.currentPage);
                if (images.size() > 0) {
                    MagzineActivity.this.currentPage++;
                    page.addAll(images);
                } else if (MagzineActivity.this.currentPage == 0) {
                    MagzineActivity.this.currentPage++;
                    images = magazineLoader.fetchPage(MagzineActivity.this.currentPage);
                    if (images.size() > 0) {
                        MagzineActivity.this.currentPage++;
                        page.addAll(images);
                    } else {
                        MagzineActivity.isFeedEnd = true;
                    }
                } else {
                    MagzineActivity.isFeedEnd = true;
                }

                // The page joins the list on the main thread, where the adapter reads it. The
                // runnable is read from the field then, after it is assigned just below.
                MagzineActivity.this.handler.post(new Runnable() {
                    public void run() {
                        MagzineActivity.this.imageItems.addAll(page);
                        MagzineActivity.this.updateGridRunnable.run();
                    }
                });
            }
        }).start();
        // This is reassigned on every call. The main thread runs whichever instance is in the
        // field when the page arrives.
        this.updateGridRunnable = new Runnable() {
            public void run() {
                // Only a non-empty list hides the spinner, refreshes the grid, opens the panel,
                // and scrolls so the item after the first visible one comes into view.
                if (MagzineActivity.this.imageItems.size() > 0) {
                    MagzineActivity.this.progressImage.clearAnimation();
                    MagzineActivity.this.progressImage.setVisibility(View.GONE);
                    MagzineActivity.this.imageGridAdapter.notifyDataSetChanged();
                    MagzineActivity.this.mainLayout.setVisibility(View.VISIBLE);
                    int position = MagzineActivity.this.photoGrid.getFirstVisiblePosition();
                    MagzineActivity.this.photoGrid.smoothScrollToPosition(position + 1, 0);
                }
            }
        };
    }

    /**
     * Hands the file to the media scanner so it shows up in media queries such as gallery apps.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                null);
    }

    /**
     * Saves the composed layout. onPreExecute copies baseLayout's drawing cache on the main
     * thread, doInBackground writes it as a PNG in the app-named Temp folder on external storage,
     * and onPostExecute scans the file and opens FinalSaveActivity with its path as FILE_NAME.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        String savedPath = null;
        boolean saved;
        private ProgressDialog progressDialog;

        /**
         * The progress dialog appears as soon as the task is constructed, before onPreExecute, and
         * onPostExecute dismisses it.
         */
        public SaveBitmapTask(boolean z) {
            this.progressDialog = ProgressDialog.show(MagzineActivity.this, "Please Wait", "Saving your picture", true);
        }

        protected Void doInBackground(Void... params) {
            OutputStream output = null;
            File exportDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + MagzineActivity.this.getResources().getString(R.string.app_name) + "/Temp");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date date = new Date();
                // The file is named after the current time down to the second.
                savedPath = exportDir.getAbsolutePath() + "/" + fmt.format(date) + ".png";
            } catch (Exception e) {
            }

            try {
                output = new FileOutputStream(savedPath);
                // saved stays false when the capture failed or the write throws; onPostExecute
                // then shows a toast instead of opening the result screen.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    output.close();
                } catch (Throwable ignore) {

                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!saved) {
                Toast.makeText(MagzineActivity.this.getApplicationContext(), "Could not save the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            scanFile(savedPath);

            Intent shareIntent = new Intent(MagzineActivity.this, FinalSaveActivity.class);
            shareIntent.putExtra("FILE_NAME", savedPath);
            startActivity(shareIntent);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                baseLayout.setDrawingCacheEnabled(true);
                baseLayout.setDrawingCacheEnabled(true);
                // The cache is copied because turning caching off in finally releases it; the copy
                // keeps the pixels for the background write.
                bitmap = baseLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                baseLayout.setDrawingCacheEnabled(false);
                baseLayout.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Downloads the tapped item's full image on a background thread. When it ends, the feed panel
     * closes and the spinner stops. A null download ends the chain there; otherwise SaveImageTask
     * saves the image.
     */
    class DownloadTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String url;

        public DownloadTask(String url) {
            this.bitmap = null;
            this.url = url;
        }

        protected Void doInBackground(Void... params) {
            Log.i("link", this.url);
            this.bitmap = MagzineActivity.this.downloadBitmap(this.url);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mainLayout.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.stop();
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (this.bitmap != null) {
                new SaveImageTask(this.bitmap).execute();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (MagzineActivity.this.progressBar != null) {
                MagzineActivity.this.progressBar.setVisibility(View.VISIBLE);
                MagzineActivity.this.progressBar.start();
            }

        }
    }

    /**
     * Receives the mask from Glide on the main thread. downloaded is set before the second
     * SaveImageTask starts, which makes that pass save to the mask path and then record the item.
     */
    SimpleTarget<Bitmap> glideTarget = new SimpleTarget<Bitmap>() {
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            downloaded = true;
            new SaveImageTask(resource).execute();
        }

        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }
    };

    /**
     * Writes one downloaded bitmap as a PNG and drives the rest of the download; onPostExecute
     * chooses the next step from alreadyDownloaded, saved and downloaded.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;
        String savePath;
        boolean saved;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected Void doInBackground(Void... params) {
            OutputStream output = null;
            // The same task runs twice. First, with downloaded false, it saves the full image as
            // Mag_Full<id>. Its onPostExecute then starts a Glide fetch of maskUrl. The Glide
            // target sets downloaded and runs the task again to save the mask as Mag_Mask<id>.
            if (downloaded) {
                File mag_mask_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine/MaskImages");
                if (!mag_mask_dir.exists()) {
                    mag_mask_dir.mkdirs();
                }
                try {
                    this.savePath = mag_mask_dir.getAbsolutePath() + "/" + "Mag_Mask" + itemId + ".png";
                } catch (Exception e) {
                }
            } else {
                File mag_full_dir = new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine");
                if (!mag_full_dir.exists()) {
                    mag_full_dir.mkdirs();
                }
                try {
                    File image = new File(mag_full_dir.getAbsolutePath() + "/" + "Mag_Full" + itemId + ".png");
                    // An existing full image skips the write, and onPostExecute then loads the
                    // saved files instead of fetching the mask again.
                    if (image.exists()) {
                        alreadyDownloaded = true;
                        return null;
                    }
                    this.savePath = mag_full_dir.getAbsolutePath() + "/" + "Mag_Full" + itemId + ".png";
                } catch (Exception e) {
                }
            }
            try {
                // If savePath was never assigned, this throws. The exception is caught, nothing
                // is written and the download ends.
                output = new FileOutputStream(this.savePath);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    output.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        /**
         * Handles four outcomes in this order: files already present, a failed write, a saved full
         * image (the mask is fetched next), and a saved mask (the item is recorded and loaded).
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (MagzineActivity.this.alreadyDownloaded) {
                MagzineActivity.this.loadBitmapsById(MagzineActivity.this.itemId);
                Toast.makeText(MagzineActivity.this.getApplicationContext(), "Already Downloaded", Toast.LENGTH_SHORT).show();
                MagzineActivity.this.alreadyDownloaded = false;
                if (MagzineActivity.this.progressBar != null) {
                    MagzineActivity.this.progressBar.stop();
                    MagzineActivity.this.progressBar.setVisibility(View.INVISIBLE);
                }
                return;
            }
            if (!saved) {
                // Nothing is recorded, and no full image is left to pass for a finished download.
                new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Magzine/Mag_Full" + itemId + ".png").delete();
                Toast.makeText(MagzineActivity.this.getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                downloaded = false;
                if (progressBar != null) {
                    progressBar.stop();
                    progressBar.setVisibility(View.INVISIBLE);
                }
                return;
            }
            if (downloaded == false) {
                com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(MagzineActivity.this).asBitmap();
                requestBuilder.load(maskUrl);
                requestBuilder.placeholder(R.drawable.ic_launcher).into(glideTarget);
            } else {
                // The row is inserted, categoryItems is rebuilt from loadItems, and the highlight
                // returns to position 0 before the layout loads from the saved files.
                database.insertImage(itemId, thumbUrl, coordinates);
                categoryItems.clear();
                categoryItems = magazineLoader.loadItems(MagzineActivity.this);
                categoryAdapter.notifyDataSetChanged();
                downloaded = false;
                categoryAdapter.selectedPosition = 0;
                categoryAdapter.notifyDataSetChanged();
                if (progressBar != null) {
                    progressBar.stop();
                    progressBar.setVisibility(View.INVISIBLE);
                }
                loadBitmapsById(itemId);
            }
        }

        /**
         * The spinner starts only on the first pass; during the mask pass downloaded is already
         * true.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (!downloaded && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.start();
            }

        }
    }
}
