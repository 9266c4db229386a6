/*
 * Tests the collage screen's free and strip modes, saving from them and from the grid, failed
 * reads and writes, the final screen's Drive and Dropbox uploads, and the notification list.
 * Pictures in COLORS order are opened and picked with helpers imported from CollageTest, such as
 * gallery, grid, drag, slide and near, and colours are checked by sampling bitmaps that shot
 * returns. This file's helpers switch modes through the popup menu, map a layer's coordinates to
 * snapshot pixels and send two-finger pinches. Many checks read static fields of
 * FreeCollageFragment or fields of the strips fragment, so tests waitFor them to fill and draw
 * frames before sampling.
 */
package net.nornefen.beautyb621c.collage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dropbox.client2.DropboxAPI;
import com.google.android.gms.drive.CreateFileActivity;

import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.gallery.CollageFrameFragment;
import net.nornefen.beautyb621c.collage.gallery.FilmstripFragment;
import net.nornefen.beautyb621c.collage.gallery.FreeCollageFragment;
import net.nornefen.beautyb621c.editor.ImageLayer;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import host.AppHost;
import host.MediaStoreProvider;

import static net.nornefen.beautyb621c.Device.*;
import static net.nornefen.beautyb621c.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageModesTest {

    /**
     * JUnit calls this before every test in the class, so each test gets AppHost.startStandIns
     * again.
     */
    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
    }

    /** Opens the collage of the first n of n pictures and switches it to a mode of the popup menu. */
    static Collage_MainActivity collage(int n, int mode) throws Exception {
        // The steps run in order: open the collage with n pictures, put them in the grid, and only
        // then switch the mode.
        Collage_MainActivity activity = gallery(n);
        grid(activity, n);
        switchTo(activity, mode);
        return activity;
    }

    /**
     * Clicking the popup button lets Robolectric record the latest PopupMenu. The item whose id is
     * mode goes straight to its click listener, as if chosen, and idle lets the mode change run.
     * mode must be an item id in that menu, or findItem returns null.
     */
    static void switchTo(Collage_MainActivity activity, int mode) {
        activity.findViewById(R.id.popup_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(mode));
        idle();
    }

    /** The colour the free collage shows at a point of a layer. */
    static int free(View layer, float x, float y) {
        // Turns a point in the layer's own coordinates into container coordinates by adding the
        // layer's left and top.
        return freeAt(layer.getLeft() + x, layer.getTop() + y);
    }

    /**
     * The container may be scaled, for example to 0.9 by the outer seek bar, so its view matrix
     * maps the point first. Adding the container's offset in its parent then gives the pixel in
     * the parent's snapshot: with an identity matrix and the container at (0, 0), point (180, 150)
     * reads pixel (180, 150).
     */
    static int freeAt(float x, float y) {
        View container = FreeCollageFragment.imagesContainer;
        float[] point = {x, y};
        container.getMatrix().mapPoints(point);
        return shot((View) container.getParent()).getPixel((int) point[0] + container.getLeft(), (int) point[1] + container.getTop());
    }

    /**
     * Copies the 9 entries so MTRANS_X, MTRANS_Y and MSCALE_X can be compared before and after a
     * gesture.
     */
    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** Two fingers about (x, y) move apart from a distance to another. */
    static void pinch(View view, float x, float y, float from, float to) {
        // Sends four events, all with the same timestamp: first finger down, second finger down,
        // both fingers moved, second finger up. The fingers sit on one row, evenly either side of
        // (x, y). Example: pinch at x 60 from 20 to 40 puts them at 50 and 70, then at 40 and 80,
        // doubling their distance.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs id 1; the first keeps the default id 0.
        ids[1].id = 1;
        float[] spans = {from, from, to, to};
        // The pointer-down and pointer-up actions carry pointer index 1 in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int step = 0; step < 4; step++) {
            // The first event carries only the first finger, so only the first count entries of
            // ids are used.
            int count = step == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x + (i == 0 ? -1 : 1) * spans[step] / 2;
                coords[i].y = y;
            }
            MotionEvent event = MotionEvent.obtain(now, now, actions[step], count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            // Each event is returned to the pool once dispatched and never touched again.
            event.recycle();
        }
    }

    @Test
    public void freeLayersMoveComeToTheFrontAreDeletedStyledEditedAndCropped() throws Exception {
        Collage_MainActivity activity = collage(3, R.id.btn_free);
        // The three photos and one more layer, the logo layer deleted below, make four items once
        // the background load has added them.
        waitFor(() -> FreeCollageFragment.stickerItems != null && FreeCollageFragment.stickerItems.size() == 4);
        frames(activity, 2);
        ViewGroup container = FreeCollageFragment.imagesContainer;
        ImageLayer red = FreeCollageFragment.stickerItems.get(0), blue = FreeCollageFragment.stickerItems.get(2);
        // Layers 0 to 2 show COLORS in order; y 30 lies inside each layer, halfway across it.
        for (int i = 0; i < 3; i++) {
            ImageLayer layer = FreeCollageFragment.stickerItems.get(i);
            assertEquals(COLORS[i], free(layer, layer.getWidth() / 2f, 30));
        }
        int left = red.getLeft();
        // A drag of (20, 30) moves red's left by exactly 20, and red then shows at the point that
        // green covered before.
        assertEquals(Color.GREEN, freeAt(180, 150)); // green lies over red here
        drag(red, 40, 40, 20, 30);
        frames(activity, 2);
        assertEquals(left + 20, red.getLeft());
        assertEquals(Color.RED, freeAt(180, 150));

        View corner = FreeCollageFragment.stickerItems.get(3);
        ((ViewGroup) corner).getChildAt(2).performClick(); // the logo layer's ✕
        frames(activity, 1);
        // Deleting takes the layer out of both the container and stickerItems, leaving 3 of each.
        assertEquals(3, container.getChildCount());
        assertNull(corner.getParent());
        assertEquals(3, FreeCollageFragment.stickerItems.size());

        activity.findViewById(R.id.bnt_free_bg).performClick();
        HorizontalListView colours = activity.findViewById(R.id.bg_color_list);
        // A frame lays out the list first; before layout, getChildAt(6) has no child to return.
        frames(activity, 1);
        colours.performItemClick(colours.getChildAt(6), 6, 6);
        View background = (View) container.getParent();
        // Item 6 of the colour list is #AC1919, and the point 2 pixels in from the bottom-left
        // corner must show that background colour.
        assertEquals(Color.parseColor("#AC1919"), shot(background).getPixel(2, background.getHeight() - 2));

        // A drag of (0, 0) taps blue, which it must do before the border colour and width are set.
        drag(blue, 40, 40, 0, 0);
        frames(activity, 1);
        activity.findViewById(R.id.bnt_free_border_bg).performClick();
        colours.performItemClick(colours.getChildAt(13), 13, 13);
        activity.findViewById(R.id.btn_free_border_styles).performClick();
        slide(activity, activity.findViewById(R.id.seekBar_free_border), 10);
        // With item 13, #FFFF00, and the border bar at 10, a point 5 px in from blue's left edge
        // shows the border and one 30 px in shows the photo.
        assertEquals(Color.parseColor("#FFFF00"), free(blue, 5, blue.getHeight() / 2f));
        assertEquals(Color.BLUE, free(blue, 30, blue.getHeight() / 2f));

        activity.findViewById(R.id.btn_free_effect).performClick();
        slide(activity, activity.findViewById(R.id.free_seekBar_outer), 40);
        // An outer bar of 40 scales the container to 0.9, which free() takes into account through
        // the container matrix.
        assertEquals(0.9f, container.getScaleX(), 0.001f);
        slide(activity, activity.findViewById(R.id.free_seekBar_inner), 80);
        // An inner bar of 80 gives a corner radius of 20. The yellow at (33, 33) and the blue at
        // (55, 35) show that the photo's corner is cut round inside the border.
        assertEquals(20, blue.collageView.cornerRadius);
        assertEquals(Color.parseColor("#FFFF00"), free(blue, 33, 33)); // the photo's corner is rounded off
        assertEquals(Color.BLUE, free(blue, 55, 35));

        drag(blue, 40, 40, 0, 0);
        frames(activity, 1);
        activity.findViewById(R.id.freeToolSetting).performClick();
        activity.findViewById(R.id.freebtn_effect).performClick();
        // edit is called with 10006 and magenta; the bitmap it returns is still blue at (2, 2),
        // and afterwards the layer's centre shows magenta.
        assertEquals(Color.BLUE, edit(activity, 10006, Color.MAGENTA).getPixel(2, 2));
        assertEquals(Color.MAGENTA, free(blue, blue.getWidth() / 2f, blue.getHeight() / 2f));

        activity.findViewById(R.id.cropImage).performClick();
        float[] before = values(blue.collageView.getImageMatrix());
        int blueLeft = blue.getLeft();
        drag(blue, 60, 60, 15, 10);
        float[] after = values(blue.collageView.getImageMatrix());
        // In crop mode, a drag of (15, 10) moves only the image matrix by those amounts, to within
        // half a pixel.
        assertEquals(before[Matrix.MTRANS_X] + 15, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.5f);
        assertEquals(blueLeft, blue.getLeft()); // the photo pans inside the layer, which stays
        pinch(blue.collageView, 60, 60, 20, 40);
        // Doubling the finger distance from 20 to 40 doubles the image's x scale, to within 0.01.
        assertEquals(after[Matrix.MSCALE_X] * 2, values(blue.collageView.getImageMatrix())[Matrix.MSCALE_X], 0.01f);
    }

    /** The colour a strip layout shows at a point of one of its photos. */
    static int strip(View photo, float x, float y) {
        // The photo sits in a strip view whose parent is snapshotted, so the point is offset by
        // both positions: strip top 40, photo top 100 and point y 20 read row 160.
        View strip = (View) photo.getParent();
        return shot((View) strip.getParent()).getPixel((int) (strip.getLeft() + photo.getLeft() + x), (int) (strip.getTop() + photo.getTop() + y));
    }

    @Test
    public void stripsOfTwoToFiveShowThePhotosDragSwapAndTakeStrokeAndBackground() throws Exception {
        FilmstripFragment strips = null;
        Collage_MainActivity activity = null;
        // n runs from 5 down to 2, each round opening a new collage, so the loop ends on the
        // two-photo collage the rest of the test uses.
        for (int n = 5; n >= 2; n--) {
            activity = collage(n, R.id.btn_strips);
            // strips keeps the last fragment for after the loop; fragment is a separate copy
            // because a lambda cannot capture strips, which is reassigned.
            FilmstripFragment fragment = strips = activity.homeFragment.stripsFragment;
            waitFor(() -> fragment.verticalTouchViews != null);
            frames(activity, 2);
            for (int i = 0; i < n; i++) {
                CollageTouchView photo = strips.verticalTouchViews.get(i);
                assertEquals(COLORS[i], strip(photo, photo.getWidth() / 2f, photo.getHeight() / 2f));
            }
            activity.findViewById(R.id.bnt_strips_styles_Horizontal).performClick();
            frames(activity, 2);
            for (int i = 0; i < n; i++) {
                CollageTouchView photo = strips.horizontalTouchViews.get(i);
                assertEquals(COLORS[i], strip(photo, photo.getWidth() / 2f, photo.getHeight() / 2f));
            }
        }
        activity.findViewById(R.id.bnt_strips_styles_Vertical).performClick();
        frames(activity, 2);
        CollageTouchView top = strips.verticalTouchViews.get(0), bottom = strips.verticalTouchViews.get(1);
        // The splitter is the strip's child with id 11.
        View splitter = strips.verticalStrip.findViewById(11);
        int height = top.getHeight();
        drag(splitter, 5, 2, 0, 30);
        frames(activity, 2);
        // Dragging the splitter down 30 px makes the top photo 30 px taller, and a point 10 px
        // below its old bottom then shows the top photo's red.
        assertEquals(height + 30, top.getHeight());
        assertEquals(Color.RED, strip(top, top.getWidth() / 2f, height + 10));

        touch(top, MotionEvent.ACTION_DOWN, 10, 10);
        // The touch is held for 1100 ms of looper time before the drop onto the bottom photo; the
        // two photos then trade colours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        bottom.dispatchDragEvent(drop());
        frames(activity, 2);
        assertEquals(Color.GREEN, strip(top, top.getWidth() / 2f, top.getHeight() / 2f));
        assertEquals(Color.RED, strip(bottom, bottom.getWidth() / 2f, bottom.getHeight() / 2f));

        activity.findViewById(R.id.btn_strip_stroke).performClick();
        slide(activity, activity.findViewById(R.id.strip_seekBar_inner), 40);
        // A stroke bar of 40 makes the top photo's left edge white at 2 px in but green at 12 px
        // in.
        assertEquals(Color.WHITE, strip(top, 2, top.getHeight() / 2f));
        assertEquals(Color.GREEN, strip(top, 12, top.getHeight() / 2f));
        activity.findViewById(R.id.btn_strip_bg).performClick();
        HorizontalListView colours = activity.findViewById(R.id.bg_color_list);
        frames(activity, 1);
        colours.performItemClick(colours.getChildAt(6), 6, 6);
        // Background item 6, #AC1919, then shows at that same edge point.
        assertEquals(Color.parseColor("#AC1919"), strip(top, 2, top.getHeight() / 2f));
    }

    @Test
    public void savingInFreeAndStripModesWritesWhatTheScreenShows() throws Exception {
        Collage_MainActivity activity = collage(2, R.id.btn_free);
        waitFor(() -> FreeCollageFragment.stickerItems != null && FreeCollageFragment.stickerItems.size() == 3);
        frames(activity, 2);
        View background = (View) FreeCollageFragment.imagesContainer.getParent();
        // The screen is captured before saving, to compare its size and pixels with the saved
        // file.
        Bitmap screen = shot(background);
        activity.findViewById(R.id.save_btn).performClick();
        Bitmap saved = BitmapFactory.decodeFile(next(activity).getStringExtra("path"));
        assertEquals(screen.getWidth(), saved.getWidth());
        for (int i = 0; i < 2; i++) {
            View layer = FreeCollageFragment.stickerItems.get(i);
            // For i = 0 the sample lies 4/5 of the way across the layer, for i = 1 3/5 of the way.
            int x = layer.getLeft() + layer.getWidth() * (4 - i) / 5, y = layer.getTop() + layer.getHeight() / 2; // clear of the logo layer
            assertEquals(COLORS[i], screen.getPixel(x, y));
            // The pixel on screen must match exactly; the saved pixel only needs to be near it.
            near(COLORS[i], saved.getPixel(x, y));
        }
        activity.onBackPressed(); // back to the gallery, then a new collage, in the grid, is saved
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        grid(activity, 2);
        activity.findViewById(R.id.save_btn).performClick();
        // A save from the grid starts StickerActivity.
        assertEquals(StickerActivity.class.getName(), next(activity).getComponent().getClassName());

        activity = collage(2, R.id.btn_strips);
        FilmstripFragment strips = activity.homeFragment.stripsFragment;
        waitFor(() -> strips.verticalTouchViews != null);
        frames(activity, 2);
        View layout = (View) strips.verticalStrip.getParent();
        screen = shot(layout);
        activity.findViewById(R.id.save_btn).performClick();
        Intent sticker = next(activity);
        // A strip save writes into a path that contains Photo_Editor.
        assertTrue(sticker.getStringExtra("path").contains("Photo_Editor"));
        saved = BitmapFactory.decodeFile(sticker.getStringExtra("path"));
        assertEquals(screen.getHeight(), saved.getHeight());
        for (int i = 0; i < 2; i++) {
            View photo = strips.verticalTouchViews.get(i);
            int x = strips.verticalStrip.getLeft() + photo.getLeft() + photo.getWidth() / 2;
            int y = strips.verticalStrip.getTop() + photo.getTop() + photo.getHeight() / 2;
            // Each photo's centre in the saved file must be near both the screen's pixel and the
            // photo's colour.
            near(screen.getPixel(x, y), saved.getPixel(x, y));
            near(COLORS[i], saved.getPixel(x, y));
        }
        View splitter = strips.verticalStrip.findViewById(11);
        // x is the middle of the splitter and y one pixel inside its top, where the screen shows
        // the white splitter but the saved file shows the top photo's red.
        int x = strips.verticalStrip.getLeft() + splitter.getWidth() / 2, y = strips.verticalStrip.getTop() + splitter.getTop() + 1;
        assertEquals(Color.WHITE, screen.getPixel(x, y));
        near(Color.RED, saved.getPixel(x, y)); // the splitter is left out
    }

    /**
     * 640x360 dp at xhdpi is a landscape screen of 1280x720 pixels.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void theHorizontalStripOfALandscapeScreenHoldsAllItsPhotos() throws Exception {
        Collage_MainActivity activity = collage(2, R.id.btn_strips);
        FilmstripFragment strips = activity.homeFragment.stripsFragment;
        waitFor(() -> strips.verticalTouchViews != null);
        activity.findViewById(R.id.bnt_strips_styles_Horizontal).performClick();
        frames(activity, 2);
        CollageTouchView last = strips.horizontalTouchViews.get(1);
        assertEquals(strips.horizontalTouchViews.get(0).getWidth(), last.getWidth());
        // Both photos are the same width and the second ends exactly at the strip's right edge, so
        // neither is cut off.
        assertEquals(strips.horizontalStrip.getWidth(), last.getRight());
        assertEquals(COLORS[1], strip(last, last.getWidth() / 2f, last.getHeight() / 2f));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void photosThatCannotBeReadLeaveTheirPlaceEmptyInEveryMode() throws Exception {
        Collage_MainActivity activity = gallery(3);
        // One gallery photo is picked directly; the two Uris below are added through the chooser.
        pick(activity, 1);
        GridView cells = activity.findViewById(R.id.gridGallery);
        LinearLayout strip = activity.findViewById(R.id.toadd);
        File c2 = new File(MediaStoreProvider.folder(), "c2.png");
        Uri[] chosen = {galleryUri(3), // the newest photo, deleted below in another app before next
                FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), c2)}; // no file path
        // Each Uri goes through the chooser cell at position 1, and waitFor holds until the
        // selected strip gains a child.
        for (Uri uri : chosen) {
            int before = strip.getChildCount();
            cells.performItemClick(cells.getChildAt(1), 1, 1); // the chooser
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
            waitFor(() -> strip.getChildCount() > before);
        }
        // c0.png is deleted only after being picked, so reading it later fails.
        assertTrue(new File(MediaStoreProvider.folder(), "c0.png").delete());
        // Decoding now queues on this executor; runAll and then idle finish it and its results
        // before the grid is read.
        PausedExecutorService decoder = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        decoder.runAll();
        idle();
        CollageFrameFragment grid = (CollageFrameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_frame);
        // Only the first cell gets a drawable, COLORS[1]; the other two stay empty.
        assertEquals(COLORS[1], center(grid.frameViews.get(0).mainImage));
        assertNull(grid.frameViews.get(1).mainImage.getDrawable());
        assertNull(grid.frameViews.get(2).mainImage.getDrawable());

        switchTo(activity, R.id.btn_free);
        // Each mode switch queues new decoding, run the same way, and both free and strip modes
        // end up with one photo.
        decoder.runAll();
        idle();
        assertEquals(1, FreeCollageFragment.stickerItems.size());
        switchTo(activity, R.id.btn_strips);
        decoder.runAll();
        idle();
        assertEquals(1, activity.homeFragment.stripsFragment.verticalTouchViews.size());
    }

    /** Puts an empty file where a folder the app saves into belongs, so nothing can be written there. */
    static void fileInPlaceOf(File folder) throws Exception {
        // listFiles returns null if the folder is missing, and the loop then deletes nothing.
        // createNewFile must succeed, so a folder still there fails the test.
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
        assertTrue(folder.createNewFile());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSaveThatCannotWriteItsFileSaysSoAndOpensNoScreen() throws Exception {
        // Saves in this test go under the public Pictures folder or the external storage root.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Collage_MainActivity activity = collage(2, R.id.btn_strips);
        waitFor(() -> activity.homeFragment.stripsFragment.verticalTouchViews != null);
        assertTrue(new File(pictures, "Photo_Editor").delete()); // the strips' folder is gone
        activity.findViewById(R.id.save_btn).performClick();
        waitFor(() -> "Failed to create the file".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, no next screen may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Collage_MainActivity grid = gallery(2);
        grid(grid, 2);
        fileInPlaceOf(new File(pictures, "Temp"));
        // Counting toasts before the click makes waitFor wait for a new toast, not the earlier one
        // with the same text.
        int shown = ShadowToast.shownToastCount();
        grid.findViewById(R.id.save_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Failed to create the file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        // The file blocking Temp is removed before finalScreen runs; then the folder named after
        // app_name at the storage root is blocked instead.
        assertTrue(new File(pictures, "Temp").delete());
        FinalSaveActivity last = finalScreen();
        fileInPlaceOf(new File(Environment.getExternalStorageDirectory(), last.getString(R.string.app_name)));
        int toasts = ShadowToast.shownToastCount();
        last.findViewById(R.id.save_iv).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Failed to create the file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFinalScreenUploadsToDriveAndDropboxOnTheirStandIns() throws Exception {
        StickerActivity screen = open(savedGrid());
        screen.findViewById(R.id.save_btn).performClick();
        Intent finalScreen = next(screen);
        // The saved image's bytes are kept to compare with the file the Dropbox side stores.
        byte[] image = Files.readAllBytes(new File(finalScreen.getStringExtra("FILE_NAME")).toPath());
        // Built with a controller so pause and resume can bring the activity back from the Dropbox
        // sign-in page.
        ActivityController<FinalSaveActivity> controller = Robolectric.buildActivity(FinalSaveActivity.class, finalScreen).setup();
        FinalSaveActivity last = controller.get();

        // The Drive request is an IntentSender with request code 2. Sending it starts an activity,
        // which is opened, and its result code is passed back to onActivityResult under code 2.
        ShadowActivity.IntentSenderRequest drive = shadowOf(last).getLastIntentSenderRequest();
        assertEquals(2, drive.requestCode);
        drive.intentSender.sendIntent(last, 0, null, null, null);
        Activity creator = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(last).callOnActivityResult(2, shadowOf(creator).getResultCode(), null);
        assertEquals("Image Successfully Uploaded", ShadowToast.getTextOfLatestToast());
        // The newest .jpeg in Drive's local root is this upload; its point a quarter across must
        // show COLORS[0].
        File[] uploaded = CreateFileActivity.getLocalRoot().listFiles((dir, name) -> name.endsWith(".jpeg"));
        Arrays.sort(uploaded, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Bitmap sent = BitmapFactory.decodeFile(uploaded[0].getPath());
        near(COLORS[0], sent.getPixel(sent.getWidth() / 4, sent.getHeight() / 2));

        last.findViewById(R.id.dropbox_iv).performClick();
        open(shadowOf(last).getNextStartedActivity()); // the sign-in page
        // Pausing and resuming after the sign-in page lets the Dropbox upload go on, and the
        // stored copy must match the saved bytes exactly.
        controller.pause().resume();
        waitFor(() -> "Image successfully uploaded to Dropbox".equals(ShadowToast.getTextOfLatestToast()));
        File kept = new File(DropboxAPI.getLocalRoot(), "Photo Editor Pro/" + new File(finalScreen.getStringExtra("FILE_NAME")).getName());
        assertArrayEquals(image, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void notificationsFromTheDrawerListTheServersMessagesAndTheBadgeThenShowsNoneNew() throws Exception {
        MainActivityFragment home = launch();
        TextView badge = home.findViewById(R.id.tv_notificationnumber);
        // The badge must become visible and show 3 before the drawer's notifications entry is
        // tapped.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".contentEquals(badge.getText()));
        home.findViewById(R.id.drawer_notifications).performClick();
        Get_Notification messages = open(shadowOf(home).getNextStartedActivity());
        ListView list = messages.findViewById(R.id.listViewnotifications);
        waitFor(() -> list.getAdapter() != null);
        frames(messages, 1);
        // The list shows three rows; the first row's title and the third row's date are checked.
        assertEquals(3, list.getChildCount());
        assertEquals("New collage styles are here", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2016-04-01", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());

        TextView again = launch().findViewById(R.id.tv_notificationnumber);
        waitFor(() -> "3".contentEquals(again.getText()));
        // A new launch still reads 3, but the badge stays hidden.
        assertEquals(View.GONE, again.getVisibility());

        String port = System.getProperty("http.proxyPort");
        // Proxy port 1 has nothing listening, so the fetch fails, the screen toasts No Category
        // and sets no adapter; finally puts the old value back.
        System.setProperty("http.proxyPort", "1"); // no server answers: no messages
        try {
            Get_Notification none = open(new Intent(home, Get_Notification.class));
            waitFor(() -> "No Category".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(((ListView) none.findViewById(R.id.listViewnotifications)).getAdapter());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
