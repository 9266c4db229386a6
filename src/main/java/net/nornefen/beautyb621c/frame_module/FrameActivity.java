/*
 * Lays out photo frames for editing and saving. onCreate stacks three layers in canvasLayout
 * (photo slots, frame image, stickers), fills the thumbnail strip and applies the first frame once
 * the holder has a size. applyFrame scales the frame to fit and rebuilds one FrameItemLayout per
 * window. Photos are kept in slotBitmaps by window index, so they carry over to the next frame.
 * The slots call back openImagePicker, selectFrame and setFrameSelected, and onActivityResult
 * fills them. onResume takes the static picks left by the other screens and downloads them on a
 * worker thread, then applies them on the UI thread.
 */
package net.nornefen.beautyb621c.frame_module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.basic.BitmapStore;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.frame_module.model.FrameItem;
import net.nornefen.beautyb621c.frame_module.model.FrameLoader;
import net.nornefen.beautyb621c.frameapihitter.FrameAPIcaller;
import net.nornefen.beautyb621c.frameapihitter.FrameDbHelper;
import net.nornefen.beautyb621c.picker.ImagePicker;
import net.nornefen.beautyb621c.stickerapihhitter.StickerAPIcaller;

/**
 * Photo frames: a frame image (14 bundled ones, then the downloaded ones) over one FrameItemLayout
 * per photo window, with stickers on top. Online frames come from FrameAPIcaller and stickers from
 * StickerAPIcaller, both handing their pick back through the static fields below. Save writes the
 * composed picture and opens FinalSaveActivity.
 */
public class FrameActivity extends Activity implements View.OnClickListener {

    /** Online frames are offered (FrameAPIcaller and FrameGridFragment load nothing otherwise). */
    public static boolean apiFramesEnabled = true;
    /** True while StickerAPIcaller was opened from here, so its pick comes back to selectedSticker. */
    public static boolean openedFromFrame = false;
    /** URL of the sticker picked in StickerAPIcaller. */
    public static String selectedSticker;
    /** The online frame picked in FrameAPIcaller: image URL, windows, thumbnail URL and id. */
    public static String selectedImage;
    /**
     * In this class these two fields are only cleared, in onResume.
     */
    public static String selectedCoordinates;
    /**
     * onResume acts only when imageLink is non-null, and it reads imageId, thumbnailUrl and
     * coordinateText along with it. All four must therefore describe the same pick by the time
     * this activity resumes.
     */
    public static String imageLink;
    public static String thumbnailUrl;
    public static String coordinateText;
    public static String imageId;

    /**
     * onActivityResult treats this code as an edit of the ticked slot and takes the edited picture
     * from BitmapStore.previewBitmap.
     */
    static final int REQUEST_EDIT = 10005;

    RelativeLayout canvasHolder, canvasLayout, slotLayout;
    ImageView frameImage;
    CollageViewMakerSticker stickerView;
    LinearLayout frameStrip, slotTools;
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    ArrayList<FrameItemLayout> slots = new ArrayList<>();
    /** The photo of each slot id, kept when another frame is chosen. */
    SparseArray<Bitmap> slotBitmaps = new SparseArray<>();
    /**
     * Null until a frame has been applied; the posted start-up runnable checks this so it does not
     * replace a frame already chosen.
     */
    FrameItem currentFrame;
    /**
     * Id of the slot waiting for the picker's result, or -1 when none; it is reset after every
     * picker result.
     */
    int pickingSlot = -1;
    /**
     * -1 means no slot is ticked; slot ids start at 0, so getSlot then returns null and the slot
     * tools do nothing.
     */
    int selectedSlot = -1;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture, so one gesture never switches
     * layers midway.
     */
    boolean stickerGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature must be set before setContentView adds content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity);

        // A pick left over from an earlier visit is not applied again.
        selectedSticker = null;
        imageLink = null;

        canvasHolder = findViewById(R.id.frame_canvas_holder);
        frameStrip = findViewById(R.id.frame_strip);
        slotTools = findViewById(R.id.frame_slot_tools);
        // Every id here must exist in frame_activity; a missing one gives null and
        // setOnClickListener then throws.
        int[] buttons = {R.id.frame_back_btn, R.id.frame_save_btn, R.id.frame_online_btn, R.id.frame_sticker_btn,
                R.id.frame_rotate_left, R.id.frame_rotate_right, R.id.frame_flip, R.id.frame_edit, R.id.frame_reset};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // The composed picture: photo slots, the frame over them, the stickers on top. A gesture
        // that starts on a sticker moves the sticker; any other goes to the photo slots.
        canvasLayout = new RelativeLayout(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // All three children fill canvasLayout, so the event's own coordinates are valid
                // for the sticker hit test. This routing replaces the normal child dispatch:
                // frameImage never receives touches, and each gesture reaches exactly one layer.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    stickerGesture = hasStickerAt(ev.getX(), ev.getY());
                }
                return stickerGesture ? stickerView.dispatchTouchEvent(ev) : slotLayout.dispatchTouchEvent(ev);
            }
        };
        canvasLayout.setBackgroundColor(Color.WHITE);
        slotLayout = new RelativeLayout(this);
        frameImage = new ImageView(this);
        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        stickerView = new CollageViewMakerSticker(this);
        // Child order is drawing order: slots at the bottom, then the frame image, whose opaque
        // parts cover the photos outside its windows, then the stickers on top.
        canvasLayout.addView(slotLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        canvasLayout.addView(frameImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        canvasHolder.addView(canvasLayout);

        loadFrameStrip();
        // Posted so canvasHolder has been laid out and applyFrame can use its real size instead of
        // the display fallback.
        canvasHolder.post(new Runnable() {
            @Override
            public void run() {
                if (currentFrame == null && frameItems.size() > 0) {
                    applyFrame(frameItems.get(0));
                }
            }
        });
    }

    boolean hasStickerAt(float x, float y) {
        // True as soon as any sticker contains the point; with no stickers, every gesture goes to
        // the slots.
        for (CollageViewMakerSticker.Sticker sticker : stickerView.stickers) {
            if (sticker.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Fills the strip with the thumbnails of all frames: downloaded ones first, then the bundled ones. */
    void loadFrameStrip() {
        // The list is replaced on every call; each thumbnail's listener keeps the FrameItem it was
        // built with.
        frameItems = new FrameLoader().loadFrames(this);
        frameStrip.removeAllViews();
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (final FrameItem item : frameItems) {
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setPadding(4, 4, 4, 4);
            // The thumbnail comes from a bundled resource when there is one, otherwise from the
            // remote URL through Picasso with the placeholder, and the placeholder alone when
            // there is neither.
            if (item.thumbResId != 0) {
                thumb.setImageResource(item.thumbResId);
            } else if (item.getThumbUrl() != null && item.getThumbUrl().length() > 0) {
                Picasso.get().load(item.getThumbUrl()).placeholder(R.drawable.pe_circle).into(thumb);
            } else {
                thumb.setImageResource(R.drawable.pe_circle);
            }
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFrame(item);
                }
            });
            frameStrip.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** Where a downloaded frame image is kept. */
    static File frameFile(String id) {
        // The folder is created on demand. The name depends only on the id, so one id always maps
        // to one file, which onResume uses to skip a second download.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/Frames");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "Frame_" + id + ".png");
    }

    /**
     * Shows the frame at the largest size that fits, and puts one photo slot under each of its
     * windows ("l:t:r:b" in frame-image pixels), with the photos already chosen for those slots.
     */
    void applyFrame(FrameItem item) {
        // A non-zero frameResId means a bundled frame; otherwise the image is read from frameFile.
        // A missing or undecodable file yields null, and the method stops with a toast, leaving
        // the current frame and slots untouched.
        Bitmap frameBitmap = item.frameResId != 0 ? BitmapFactory.decodeResource(getResources(), item.frameResId)
                : BitmapFactory.decodeFile(frameFile(item.getImageId()).getAbsolutePath());
        if (frameBitmap == null) {
            Toast.makeText(this, "Frame not available", Toast.LENGTH_SHORT).show();
            return;
        }
        currentFrame = item;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Before the holder is measured its size is zero, and the display metrics are used
        // instead.
        float holderWidth = canvasHolder.getWidth() > 0 ? canvasHolder.getWidth() : metrics.widthPixels;
        float holderHeight = canvasHolder.getHeight() > 0 ? canvasHolder.getHeight() : metrics.widthPixels;
        // Worked example: in a 1080x1500 holder, an 800x1000 frame gives min(1.35, 1.5) = 1.35, so
        // the canvas is 1080x1350, centred.
        float scale = Math.min(holderWidth / frameBitmap.getWidth(), holderHeight / frameBitmap.getHeight());

        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
                (int) (frameBitmap.getWidth() * scale), (int) (frameBitmap.getHeight() * scale));
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasLayout.setLayoutParams(canvasParams);
        frameImage.setImageBitmap(frameBitmap);

        // The old slot views are gone, so the tick and the slot tools are reset with them;
        // slotBitmaps is deliberately kept.
        slotLayout.removeAllViews();
        slots.clear();
        selectedSlot = -1;
        slotTools.setVisibility(View.GONE);
        // Worked example: window "10:20:110:220" at scale 1.35 becomes left 13.5, top 27, right
        // 148.5 and bottom 297, so the slot is placed at (13, 27) with size 135x270. A window with
        // fewer than four values, or with a non-number, throws.
        String[] windows = item.getCoordinates().split(",");
        for (int i = 0; i < windows.length; i++) {
            String[] values = windows[i].trim().split(":");
            float left = Float.parseFloat(values[0]) * scale;
            float top = Float.parseFloat(values[1]) * scale;
            float right = Float.parseFloat(values[2]) * scale;
            float bottom = Float.parseFloat(values[3]) * scale;

            FrameItemLayout slot = new FrameItemLayout(this, this);
            // The slot id is the window index, so the photo of window i is reused for window i of
            // the next frame.
            slot.setFrame_id(i);
            slot.setFrameParams((int) left, (int) top, right - left, bottom - top, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (right - left),
                    (int) (bottom - top));
            params.setMargins((int) left, (int) top, 0, 0);
            slot.setLayoutParams(params);
            slotLayout.addView(slot);
            slots.add(slot);
            if (slotBitmaps.get(i) != null) {
                attachPhoto(slot, slotBitmaps.get(i));
            }
        }
    }

    void attachPhoto(FrameItemLayout slot, Bitmap bitmap) {
        slot.showBitmap(bitmap, slot.getLeft(), slot.getTop());
        slot.setImageAttach(true);
    }

    /**
     * Linear search; it returns null for -1 and for an id beyond the current frame's windows.
     */
    FrameItemLayout getSlot(int id) {
        for (FrameItemLayout slot : slots) {
            if (slot.getFrame_id() == id) {
                return slot;
            }
        }
        return null;
    }

    /** "+" of an empty slot: pick its photo from the gallery. */
    public void openImagePicker(int id) {
        // Remembered because the picked photo arrives later, in onActivityResult.
        pickingSlot = id;
        ImagePicker.start(this, "Choose Pic");
    }

    /** A slot was ticked: the others lose their tick. */
    public void selectFrame(int id) {
        // Only the other slots are unticked here; the tick of the slot with this id is left to
        // that slot.
        selectedSlot = id;
        for (FrameItemLayout slot : slots) {
            if (slot.getFrame_id() != id) {
                slot.selected = false;
                slot.hideTick();
            }
        }
    }

    /** The slot tools are offered while a slot is ticked. */
    public void setFrameSelected(boolean selected) {
        slotTools.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back, save, online frames and stickers work without a slot. Every other button needs a
        // ticked slot, and flip and edit also need a photo in it.
        if (id == R.id.frame_back_btn) {
            onBackPressed();
        } else if (id == R.id.frame_save_btn) {
            saveImage();
        } else if (id == R.id.frame_online_btn) {
            startActivity(new Intent(this, FrameAPIcaller.class));
        } else if (id == R.id.frame_sticker_btn) {
            // Tells StickerAPIcaller to leave its pick in selectedSticker; onResume sets this back
            // to false.
            openedFromFrame = true;
            startActivity(new Intent(this, StickerAPIcaller.class));
        } else {
            FrameItemLayout slot = getSlot(selectedSlot);
            if (slot == null) {
                return;
            }
            if (id == R.id.frame_rotate_left) {
                slot.rotateLeft();
            } else if (id == R.id.frame_rotate_right) {
                slot.rotateRight();
            } else if (id == R.id.frame_reset) {
                // Reset also forgets the stored photo, so a later frame change does not bring it
                // back, and the tools are hidden.
                slot.reset();
                slotBitmaps.remove(selectedSlot);
                setFrameSelected(false);
            } else if (slot.isImageAttached()) {
                if (id == R.id.frame_flip) {
                    slot.flipBitmap();
                } else if (id == R.id.frame_edit) {
                    slot.openEditor();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit is applied only when it succeeded, the ticked slot still exists and the editor
        // left a preview. Storing that preview keeps the edit across frame changes.
        if (requestCode == REQUEST_EDIT) {
            FrameItemLayout slot = getSlot(selectedSlot);
            if (resultCode == RESULT_OK && slot != null && BitmapStore.previewBitmap != null) {
                slot.showEditedBitmap();
                slotBitmaps.put(selectedSlot, BitmapStore.previewBitmap);
            }
        } else if (requestCode == ImagePicker.REQUEST_GALLERY || requestCode == ImagePicker.REQUEST_CAMERA) {
            // pickingSlot is cleared whatever the outcome, including a cancelled pick or a slot
            // that vanished meanwhile.
            Bitmap bitmap = ImagePicker.getBitmapFromResult(this, requestCode, resultCode, data);
            FrameItemLayout slot = getSlot(pickingSlot);
            if (bitmap != null && slot != null) {
                bitmap = limitSize(bitmap, 1280);
                slotBitmaps.put(pickingSlot, bitmap);
                attachPhoto(slot, bitmap);
            }
            pickingSlot = -1;
        }
    }

    static Bitmap limitSize(Bitmap bitmap, int maxSide) {
        // Worked example: 4000x3000 with maxSide 1280 gives a scale of 0.32 and 1280x960.
        // Math.max(1, ...) keeps a very thin side at one pixel or more, and a bitmap within the
        // limit comes back as the same object.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /** Takes the picks of the online frame and sticker screens when coming back from them. */
    @Override
    protected void onResume() {
        super.onResume();
        // Later sticker picks made from the collage go back to the collage.
        openedFromFrame = false;
        if (selectedSticker != null) {
            // The URL is copied and the field cleared before the thread starts, so a later
            // onResume does not fetch it again. The network call runs off the UI thread, and the
            // sticker is added back on it.
            final String url = selectedSticker;
            selectedSticker = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap sticker = download(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sticker != null) {
                                stickerView.addSticker(FrameActivity.this, sticker);
                            } else {
                                Toast.makeText(FrameActivity.this, "Sticker not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
        if (imageLink != null) {
            // The whole pick is copied into locals before the statics are cleared, since the
            // worker thread reads it later.
            final String link = imageLink;
            final String id = imageId;
            final String thumb = thumbnailUrl;
            final String coordinates = coordinateText;
            imageLink = null;
            selectedImage = null;
            selectedCoordinates = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = frameFile(id);
                    // An existing file skips both the download and the database insert. A row is
                    // inserted only after the PNG was written successfully.
                    boolean saved = file.exists();
                    if (!saved) {
                        Bitmap frame = download(link);
                        if (frame != null) {
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                saved = frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (Exception e) {
                                Log.e("abcd", "saving frame", e);
                            }
                            if (saved) {
                                new FrameDbHelper(FrameActivity.this).insertFrame(id, thumb, coordinates);
                            }
                        }
                    }
                    // A final copy of the outcome so the UI runnable can read it.
                    final boolean ready = saved;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ready) {
                                Toast.makeText(FrameActivity.this, "Frame not available", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The strip is reloaded so the new frame appears, then the frame with
                            // the matching id is applied. If the loader does not list it, nothing
                            // is applied.
                            loadFrameStrip();
                            for (FrameItem item : frameItems) {
                                if (id != null && id.equals(item.getImageId())) {
                                    applyFrame(item);
                                    break;
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    static Bitmap download(String url) {
        try {
            // Any failure (bad URL, HTTP error, stream error) is logged and turned into null.
            // decodeStream also gives null for data that is not an image, and callers check for
            // null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("abcd", "download " + url, e);
            return null;
        }
    }

    /**
     * Writes the composed picture (without ticks and empty "+" slots) to
     * <ext>/<app_name>/Temp/yyyy_MM_dd_HH_mm_ss.png and opens FinalSaveActivity with it.
     */
    void saveImage() {
        // Before layout the canvas has no size, and createBitmap would throw on a zero width or
        // height.
        if (canvasLayout.getWidth() == 0 || canvasLayout.getHeight() == 0) {
            return;
        }
        // Ticks and empty "+" slots are hidden only for the drawing. Afterwards every slot is
        // shown again, and only slots still marked selected get their tick back.
        for (FrameItemLayout slot : slots) {
            slot.hideTick();
            if (!slot.isImageAttached()) {
                slot.setVisibility(View.INVISIBLE);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole layer stack, stickers included, at the canvas's on-screen size rather
        // than the frame image's own pixel size.
        canvasLayout.draw(new Canvas(bitmap));
        for (FrameItemLayout slot : slots) {
            slot.setVisibility(View.VISIBLE);
            if (slot.selected) {
                slot.showTick();
            }
        }

        File albumFile = new File(Environment.getExternalStorageDirectory().toString() + "/"
                + getResources().getString(R.string.app_name) + "/" + "Temp");
        if (!albumFile.exists()) {
            albumFile.mkdirs();
        }
        // The name has one-second resolution, so two saves within the same second write to the
        // same path.
        String filePath = albumFile.getAbsolutePath() + "/"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".png";
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("abcd", "saving " + filePath, e);
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // The scan makes the new file visible to the gallery. FinalSaveActivity receives its path
        // under "FILE_NAME".
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
        Intent intent = new Intent(this, FinalSaveActivity.class);
        intent.putExtra("FILE_NAME", filePath);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: only the positive button finishes, and the negative one just
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.duwte)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
