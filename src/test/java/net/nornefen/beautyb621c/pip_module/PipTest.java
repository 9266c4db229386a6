/*
 * Drives the picture-in-picture and magazine composition screens under Robolectric, from opening
 * through the home's import buttons to saving. Helpers open a screen, wait for its first photo
 * slot, pick strip effects, tap dialog items, answer the gallery chooser and the editor, and
 * synthesize touch gestures. Assertions read pixels from snapshots of views, mapping a point of a
 * slot into the container's picture through pixel. The static down and step carry the timing of
 * one gesture between event calls. BitmapStore's static fields carry pictures to and from the
 * editor.
 */
package net.nornefen.beautyb621c.pip_module;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.basic.BitmapStore;
import com.bumptech.glide.Glide;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Device;
import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.easyanimation.DottedProgressBar;
import net.nornefen.beautyb621c.magzine_module.MagzineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PIP and Magazine, from home's PIP button and the import page's Magazine button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PipTest {
    static final int TEAL = 0xff008080; // the ring of the stand-in server's effect

    /**
     * Runs before each test. Pixel checks would be wrong if an image decoded in an earlier test
     * were reused, so each test begins with Glide torn down.
     */
    @Before
    public void standIns() throws Exception {
        host.AppHost.startStandIns();
        // Each run is a new process: Glide's memory cache starts empty.
        Glide.tearDown();
    }

    /** A 200x200 photo: red on the left half, blue on the right, so its blur mixes them. */
    static Bitmap halves() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to columns 100 to 199, so every pixel with x below 100 stays
        // red and every other pixel is blue.
        c.clipRect(100, 0, 200, 200);
        c.drawColor(Color.BLUE);
        return b;
    }

    /**
     * 60x60, so the editor check at (5, 5) always falls inside it.
     */
    static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The tests expect gallery picks 1, 2 and 3 to give the red and blue photo, then green, then
     * yellow; changeAndEditBoth and the failed-pick test rely on that order.
     */
    static MainActivityFragment homeWithPictures() throws Exception {
        Device.addImage("photo.png", halves(), 1_000_000L);
        Device.addImage("green.png", Color.GREEN, 2_000_000L);
        Device.addImage("yellow.png", Color.YELLOW, 3_000_000L);
        return Device.launch();
    }

    static PIPActivity openPip() throws Exception {
        return composed(Device.open(Device.importThrough(homeWithPictures(), R.id.pipLayout_iv, Device.galleryUri(1))));
    }

    static MagzineActivity openMagazine() throws Exception {
        MainActivityFragment home = homeWithPictures();
        // The magazine button is pressed only after the home is moved to tool page 1.
        Device.toolPage(home, 1);
        return composed(Device.open(Device.importThrough(home, R.id.magzineLayout_iv, Device.galleryUri(1))));
    }

    /** Waits for the screen's first composition. */
    static <T extends Activity> T composed(T a) throws Exception {
        // A screen counts as composed once its first photo slot exists; until draws a frame before
        // each check.
        until(a, () -> slot(a) != null);
        return a;
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out:
     * Bitmap.createBitmap throws on a zero width or height.
     */
    public static Bitmap shot(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** The pixel of the picture drawn for container at the point (fx, fy) of view v, as fractions of v. */
    static int pixel(Bitmap picture, View container, View v, float fx, float fy) {
        // The offset of v inside container comes from window locations, plus a fraction of v's
        // size. getWidth and getHeight ignore scaling, so the size is multiplied by baseLayout's
        // scaleX, which the border tool lowers. Example: container at x 0, v at x 100 and 200
        // wide, scale 0.67, fx 0.5 gives column 100 + 67 = 167. Fractions below 0 or above 1 reach
        // just outside v, as assertFramed needs.
        int[] c = new int[2], p = new int[2];
        container.getLocationInWindow(c);
        v.getLocationInWindow(p);
        float s = v.getRootView().findViewById(R.id.baseLayout).getScaleX();
        return picture.getPixel(p[0] - c[0] + (int) (v.getWidth() * s * fx), p[1] - c[1] + (int) (v.getHeight() * s * fy));
    }

    static int pixel(View container, View v, float fx, float fy) {
        return pixel(shot(container), container, v, fx, fy);
    }

    /** The first photo slot of the composition shown. */
    static View slot(Activity a) {
        // Returns null until the first composition has added a slot, which composed and pickEffect
        // wait on.
        return ((ViewGroup) a.findViewById(R.id.addImageFront)).getChildAt(0);
    }

    /** Picks an effect of the strip and waits for its slots. */
    static void pickEffect(Activity a, int position) throws Exception {
        // The old slot is kept so the wait ends only when a new slot view has replaced it, not as
        // soon as any slot exists.
        View before = slot(a);
        ((AdapterView<?>) a.findViewById(R.id.horizontallistview1)).performItemClick(null, position, position);
        until(a, () -> slot(a) != null && slot(a) != before);
        Device.frames(a, 2);
    }

    /** The photo slot fills the frame's window: the frame's ring lies just outside it on all four sides. */
    static void assertFramed(Bitmap picture, View container, View slot) {
        // The ring is sampled 2% of the slot's size beyond each edge, at the middle of that side;
        // for a 200 px slot at full scale that is 4 px out. It must be opaque and neither photo
        // colour, and all four samples must match.
        int ring = pixel(picture, container, slot, -.02f, .5f);
        assertTrue("the frame is drawn around it", ring != Color.RED && ring != Color.BLUE && Color.alpha(ring) == 255);
        assertEquals(ring, pixel(picture, container, slot, 1.02f, .5f));
        assertEquals(ring, pixel(picture, container, slot, .5f, -.02f));
        assertEquals(ring, pixel(picture, container, slot, .5f, 1.02f));
    }

    static int effectCount(Activity a) {
        return ((AdapterView<?>) a.findViewById(R.id.horizontallistview1)).getAdapter().getCount();
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * Uses whichever dialog was shown last, so it must follow the tap that opened the dialog
     * holding id.
     */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Device.idle();
    }

    /** Answers the gallery chooser that the screen opened with the n-th picture. */
    static void pick(Activity a, int n) throws Exception {
        answer(a, new Intent().setData(Device.galleryUri(n)));
    }

    /**
     * Consumes the next activity started for a result, checks it is a chooser, and replies
     * RESULT_OK to that same request so the screen gets back its own request code. picked may hold
     * no data, as the failure cases send.
     */
    static void answer(Activity a, Intent picked) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, picked);
        Device.idle();
    }

    /** Lets the screen run and draw until the condition holds. */
    static void until(Activity a, java.util.function.BooleanSupplier condition) throws Exception {
        Device.waitFor(() -> {
            Device.frames(a, 1);
            return condition.getAsBoolean();
        });
    }

    /** Answers the editor (10005) as ChangeActivityOther does after an edit that gave the edited picture. */
    static void edit(Activity a, int sentColor, Bitmap edited) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChangeActivityOther.class.getName(), request.getComponent().getClassName());
        assertEquals(sentColor, BitmapStore.sourceBitmap.getPixel(5, 5));
        BitmapStore.previewBitmap = edited;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        Device.frames(a, 3);
    }

    /** Saves, and returns the picture written for the final screen it opens. */
    public static Bitmap save(Activity a, int button) throws Exception {
        tap(a, button);
        String finalScreen = FinalSaveActivity.class.getName();
        until(a, () -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && finalScreen.equals(next.getComponent().getClassName());
        });
        Intent done = shadowOf(a).getNextStartedActivity();
        return BitmapFactory.decodeFile(done.getStringExtra("FILE_NAME"));
    }

    /**
     * Shared by every event call. ACTION_DOWN sets down to the current uptime and restarts step,
     * so each gesture must begin with ACTION_DOWN, or its times continue those of the previous
     * gesture.
     */
    static long down, step;

    /**
     * xy holds one x, y pair per pointer, with pointer ids 0 to n-1; an odd trailing value is
     * dropped by the integer division. Each event is 100 ms after the one before it: DOWN at down,
     * then down + 100, down + 200 and so on. Example: event(ACTION_MOVE, 10, 20, 30, 40) gives two
     * fingers at (10, 20) and (30, 40).
     */
    public static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
            step = 0;
        }
        return MotionEvent.obtain(down, down + 100 * step++, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger moved slowly from (x0, y0) to (x1, y1). */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        // Ten moves at tenths of the way. Example: x0 = 0 and x1 = 100 give moves at 10, 20 and so
        // on to 100, so the whole gesture spans 1.1 s of event time.
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
        Device.frames((Activity) v.getContext(), 2);
    }

    /** Two fingers about (cx, cy) spread apart from span0 to span1. */
    static void pinch(View v, float cx, float cy, float span0, float span1) {
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - span0 / 2, cy));
        // Pointer index 1, shifted into the index bits of the action, marks the second finger as
        // the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, cx - span0 / 2, cy, cx + span0 / 2, cy));
        for (int i = 1; i <= 10; i++) {
            // The span grows in tenths around cx. Example: span0 100, span1 200 and cx 50 move the
            // fingers from 0 and 100 out to -50 and 150.
            float s = span0 + (span1 - span0) * i / 10;
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - s / 2, cy, cx + s / 2, cy));
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, cx - span1 / 2, cy, cx + span1 / 2, cy));
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - span1 / 2, cy));
        Device.frames((Activity) v.getContext(), 2);
    }

    /** Drags a seek bar's thumb from its middle to its end. */
    public static void slide(Activity a, int bar) {
        View v = a.findViewById(bar);
        // The frames come first so the bar has a width before its middle and end are computed.
        Device.frames(a, 3);
        drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth(), v.getHeight() / 2f);
    }

    /** A column of the background right of the photo's seam, beyond the reach of its first blur. */
    static int pastTheSeam(View background) {
        // 23/40 of the width. Example: 720 px gives column 414, 54 px right of the middle at 360.
        // The tests expect pure blue there under the first blur and a red part above 0x30 once the
        // blur is raised.
        return background.getWidth() * 23 / 40;
    }

    static int red(int color) {
        return Color.red(color);
    }

    /** Pinches the photo in its slot about a point left of its middle, then drags it left. */
    static void zoomAndMove(Activity a, View container) {
        View base = a.findViewById(R.id.baseLayout), slot = slot(a);
        float w = slot.getWidth(), h = slot.getHeight();
        // Before zooming, 60% across the slot lies in the blue right half.
        assertEquals(Color.BLUE, pixel(container, slot, .6f, .5f));
        float dp = a.getResources().getDisplayMetrics().density;
        // Dispatched to baseLayout, with the slot's size used for the coordinates; the span
        // doubles from 150 dp to 300 dp.
        pinch(base, w / 4, h / 2, 150 * dp, 300 * dp);
        assertEquals("zoomed about the left: the red half widens", Color.RED, pixel(container, slot, .6f, .5f));
        // Dragging left by a quarter of the width brings the blue half back under the slot's
        // middle.
        drag(base, w / 2, h / 2, w / 4, h / 2);
        assertEquals("moved left", Color.BLUE, pixel(container, slot, .5f, .5f));
    }

    /** Changes the foreground and the background from the gallery, then edits both in the editor. */
    static void changeAndEditBoth(Activity a, View container) throws Exception {
        View base = a.findViewById(R.id.baseLayout);
        tap(a, R.id.ib_settings);
        tapInDialog(R.id.changeForground);
        pick(a, 2);
        // Each change is waited on and then followed by a check that the other layer kept its
        // colour, so one layer cannot overwrite the other.
        until(a, () -> pixel(container, slot(a), .5f, .5f) == Color.GREEN);
        tap(a, R.id.ib_settings);
        tapInDialog(R.id.changeBackground);
        pick(a, 3);
        until(a, () -> pixel(container, base, .1f, .1f) == Color.YELLOW);
        assertEquals(Color.GREEN, pixel(container, slot(a), .5f, .5f));

        tap(a, R.id.ib_edit);
        tapInDialog(R.id.editForground);
        // The editor must receive the current layer, green here and yellow below, and the returned
        // solid colour must replace only that layer.
        edit(a, Color.GREEN, solid(Color.MAGENTA));
        assertEquals(Color.MAGENTA, pixel(container, slot(a), .5f, .5f));
        tap(a, R.id.ib_edit);
        tapInDialog(R.id.editBackground);
        edit(a, Color.YELLOW, solid(Color.CYAN));
        assertEquals(Color.CYAN, pixel(container, base, .1f, .1f));
        assertEquals(Color.MAGENTA, pixel(container, slot(a), .5f, .5f));
    }

    /** Opens the online grid; it shows the stand-in server's first page, then its second at the end. */
    static GridView pageThroughGrid(Activity a) throws Exception {
        tap(a, R.id.showGrid);
        GridView grid = a.findViewById(R.id.photoGrid);
        // The first page counts as arrived at 15 items or more. Selecting the last item asks for
        // the next page, which makes 17.
        Device.waitFor(() -> grid.getAdapter().getCount() >= 15);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_mainLayout).getVisibility());
        grid.setSelection(grid.getAdapter().getCount() - 1);
        until(a, () -> grid.getAdapter().getCount() == 17);
        grid.setSelection(16);
        // Real sleeps between frames give work running off the main thread time to answer before
        // the count is checked again.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(60);
            Device.frames(a, 2);
        }
        assertEquals("the third page says Error and ends the list", 17, grid.getAdapter().getCount());
        grid.setSelection(0);
        // Scrolls back to the top and waits until the first cover draws the TEAL ring 5% in from
        // its left, which means its image has loaded.
        until(a, () -> {
            View cover = grid.getChildAt(0).findViewById(R.id.grid_cover);
            return shot(cover).getPixel(cover.getWidth() / 20, cover.getHeight() / 2) == TEAL;
        });
        return grid;
    }

    /** Taps the grid's third effect: it is downloaded, stored, added first to the strip and composed. */
    static void download(Activity a, GridView grid, View container, String folder) throws Exception {
        int before = effectCount(a);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The strip must gain exactly one effect.
        until(a, () -> effectCount(a) == before + 1);
        until(a, () -> {
            View slot = slot(a);
            // The new slot is square within 1 px and shows the magenta edited photo. The grid must
            // be hidden, and the TEAL ring must lie 5% left of the slot.
            return slot != null && Math.abs(slot.getWidth() - slot.getHeight()) <= 1 && pixel(container, slot, .5f, .5f) == Color.MAGENTA;
        });
        assertEquals(View.GONE, a.findViewById(R.id.rl_mainLayout).getVisibility());
        assertEquals(TEAL, pixel(container, slot(a), -.05f, .5f));
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder);
        // Files are named with the first three letters of the folder: "Pip" gives Pip_Full103.png
        // and "Magzine" gives Mag_Full103.png.
        String prefix = folder.substring(0, 3);
        assertTrue(new File(pictures, prefix + "_Full103.png").isFile());
        assertTrue(new File(pictures, "MaskImages/" + prefix + "_Mask103.png").isFile());
    }

    static void offlineSaysSo(Activity a) {
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the grid button must show the toast and leave the grid
        // hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(a, R.id.showGrid);
        assertEquals("Check Connectivity", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.rl_mainLayout).getVisibility());
    }

    @Test
    public void pipShowsThePhotoInEachFrameOverItsBlurAndSavesTheEditedComposition() throws Exception {
        PIPActivity pip = openPip();
        View main = pip.findViewById(R.id.mainLayout_container), base = pip.findViewById(R.id.baseLayout);
        assertEquals(5, effectCount(pip));
        java.util.Set<String> places = new java.util.HashSet<>();
        // Effects are picked from 4 down to 0, so effect 0 stays chosen for the rest of the test.
        // Each slot's position and size is recorded to show that all five differ.
        for (int e = 4; e >= 0; e--) {
            pickEffect(pip, e);
            View slot = slot(pip);
            places.add(slot.getLeft() + "," + slot.getTop() + "," + slot.getWidth() + "," + slot.getHeight());
            Bitmap shown = shot(main);
            assertEquals("the photo, sharp, in the frame", Color.RED, pixel(shown, main, slot, .25f, .5f));
            assertEquals(Color.BLUE, pixel(shown, main, slot, .75f, .5f));
            assertFramed(shown, main, slot);
        }
        assertEquals("each effect puts the photo elsewhere", 5, places.size());
        // The column in the middle of the container, 30 px down, lies where the blurred red and
        // blue meet, so both channels must be above 60.
        int seam = shot(main).getPixel(main.getWidth() / 2, 30);
        assertTrue("the background is the photo blurred", red(seam) > 60 && Color.blue(seam) > 60);

        zoomAndMove(pip, main);

        assertEquals(Color.BLUE, shot(main).getPixel(pastTheSeam(main), 30));
        tap(pip, R.id.ib_settings);
        tapInDialog(R.id.changeBlur);
        slide(pip, R.id.seekBarforblur);
        assertTrue("a stronger blur mixes farther from the seam", red(shot(main).getPixel(pastTheSeam(main), 30)) > 0x30);
        pip.onBackPressed();

        // At (20, 20) the red blurred background shows until the border tool shrinks baseLayout to
        // 0.67 scale and exposes the canvas colour there.
        assertEquals(Color.RED, shot(main).getPixel(20, 20));
        tap(pip, R.id.ib_settings);
        tapInDialog(R.id.changeBorder);
        slide(pip, R.id.seekBar_Border);
        assertEquals(0.67f, base.getScaleX(), 0.001f);
        assertEquals("a border of the canvas colour", Color.WHITE, shot(main).getPixel(20, 20));
        tap(pip, R.id.iv_black);
        assertEquals(Color.BLACK, shot(main).getPixel(20, 20));
        tap(pip, R.id.iv_white);
        assertEquals(Color.WHITE, shot(main).getPixel(20, 20));
        pip.onBackPressed();

        changeAndEditBoth(pip, main);
        // The saved picture is read with the container's own geometry, so it is expected at the
        // container's size and layout.
        Bitmap saved = save(pip, R.id.apply_btn);
        assertEquals(Color.MAGENTA, pixel(saved, main, slot(pip), .5f, .5f));
        assertFramed(saved, main, slot(pip));
        assertEquals(Color.CYAN, pixel(saved, main, base, .1f, .1f));
        assertEquals(Color.WHITE, saved.getPixel(20, 20));
    }

    @Test
    public void pipOnlineGridPagesDownloadsStoresAndComposesAndOfflineSaysSo() throws Exception {
        PIPActivity pip = openPip();
        View main = pip.findViewById(R.id.mainLayout_container);
        changeAndEditBoth(pip, main);
        download(pip, pageThroughGrid(pip), main, "Pip");
        assertEquals(6, effectCount(pip));

        // A new screen opened from the same intent must list the download, and it sits at strip
        // position 0.
        PIPActivity again = composed(Device.open(pip.getIntent()));
        assertEquals("the download is kept", 6, effectCount(again));
        pickEffect(again, 0);
        assertEquals(TEAL, pixel(main = again.findViewById(R.id.mainLayout_container), slot(again), -.05f, .5f));
        assertEquals(Color.MAGENTA, pixel(main, slot(again), .5f, .5f));
        offlineSaysSo(again);
    }

    @Test
    public void magazineShowsThePhotoInEachLayoutAndSavesTheEditedComposition() throws Exception {
        MagzineActivity mag = openMagazine();
        View base = mag.findViewById(R.id.baseLayout);
        // The magazine layout has no border seek bar, so findViewById returns null.
        assertNull("no border tool", mag.findViewById(R.id.seekBar_Border));
        assertEquals(5, effectCount(mag));
        for (int e = 4; e >= 0; e--) {
            pickEffect(mag, e);
            Bitmap shown = shot(base);
            assertEquals(Color.RED, pixel(shown, base, slot(mag), .25f, .5f));
            assertEquals(Color.BLUE, pixel(shown, base, slot(mag), .75f, .5f));
            assertFramed(shown, base, slot(mag));
        }
        zoomAndMove(mag, base);

        // In the magazine screen baseLayout itself is the container, and the seam column is
        // sampled 10 px down.
        int seam = shot(base).getPixel(pastTheSeam(base), 10);
        assertEquals(Color.BLUE, seam);
        tap(mag, R.id.ib_settings);
        tapInDialog(R.id.changeBlur);
        slide(mag, R.id.seekBarforblur);
        assertTrue(red(shot(base).getPixel(pastTheSeam(base), 10)) > 0x30);
        mag.onBackPressed();

        changeAndEditBoth(mag, base);
        Bitmap saved = save(mag, R.id.save_btn);
        assertEquals(Color.MAGENTA, pixel(saved, base, slot(mag), .5f, .5f));
        assertFramed(saved, base, slot(mag));
        assertEquals(Color.CYAN, pixel(saved, base, base, .1f, .1f));
    }

    @Test
    public void magazineOnlineGridDownloadsStoresAndComposesAndOfflineSaysSo() throws Exception {
        MagzineActivity mag = openMagazine();
        View base = mag.findViewById(R.id.baseLayout);
        changeAndEditBoth(mag, base);
        download(mag, pageThroughGrid(mag), base, "Magzine");
        assertEquals(6, effectCount(mag));

        MagzineActivity again = composed(Device.open(mag.getIntent()));
        assertEquals("the download is kept", 6, effectCount(again));
        pickEffect(again, 0);
        assertEquals(TEAL, pixel(base = again.findViewById(R.id.baseLayout), slot(again), -.05f, .5f));
        assertEquals(Color.MAGENTA, pixel(base, slot(again), .5f, .5f));
        // After a magazine download, a PIP screen still lists 5 effects, so each screen keeps its
        // own list.
        assertEquals("in the magazine's own database", 5, effectCount(Device.open(new Intent(mag, PIPActivity.class))));
        offlineSaysSo(again);
    }

    /** A document of the system's Downloads provider, whose ids are not numbers on newer systems. */
    static Uri downloadsDocument() {
        String authority = "com.android.providers.downloads.documents";
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.name = "com.android.providers.downloads.DownloadStorageProvider";
        provider.authority = authority;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addOrUpdateProvider(provider);
        shadowOf(pm).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, "msf:42");
    }

    /**
     * A touch on the canvas before the first layout has built the photo slots changes nothing. A
     * foreground pick that fails says so, and the next background pick changes the background alone.
     */
    @Test
    public void anEarlyTouchAndFailedPicksLeaveTheComposition() throws Exception {
        Intent pip = Device.importThrough(homeWithPictures(), R.id.pipLayout_iv, Device.galleryUri(1));
        MainActivityFragment home = homeWithPictures();
        Device.toolPage(home, 1);
        Intent mag = Device.importThrough(home, R.id.magzineLayout_iv, Device.galleryUri(1));
        // Three failing answers: no data, a Downloads document, and a file that does not exist;
        // says holds the toast expected for each.
        Intent[] failures = {new Intent(), new Intent().setData(downloadsDocument()),
                new Intent().setData(Uri.fromFile(new File("/missing.png")))};
        String[] says = {"Impossible to find image.", "Error Fetching Image", "Impossible to find image."};
        for (Intent screen : new Intent[]{pip, mag}) {
            // The paused executor holds every AsyncTask until runAll, so the touch arrives while
            // the first layout task is still queued.
            PausedExecutorService background = new PausedExecutorService(); // a slow first layout task
            ShadowPausedAsyncTask.overrideExecutor(background);
            Activity a = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                    .asSubclass(Activity.class), screen).setup().get();
            View base = a.findViewById(R.id.baseLayout);
            assertTrue(background.hasQueuedTasks());
            base.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
            base.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
            background.runAll();
            // reset puts the default executor back before the screen is composed and used further.
            ShadowPausedAsyncTask.reset();
            composed(a);
            View container = a instanceof PIPActivity ? a.findViewById(R.id.mainLayout_container) : base;
            for (int i = 0; i < failures.length; i++) {
                tap(a, R.id.ib_settings);
                tapInDialog(R.id.changeForground);
                answer(a, failures[i]);
                assertEquals(says[i], ShadowToast.getTextOfLatestToast());
                tap(a, R.id.ib_settings);
                tapInDialog(R.id.changeBackground);
                // Background picks alternate green (2) and yellow (3), so every round changes the
                // colour the wait looks for: i = 0 green, 1 yellow, 2 green.
                int color = i % 2 == 0 ? Color.GREEN : Color.YELLOW;
                pick(a, i % 2 == 0 ? 2 : 3);
                until(a, () -> pixel(container, base, .1f, .1f) == color);
                assertEquals("the photo stays", Color.RED, pixel(container, slot(a), .25f, .5f));
            }
        }
    }

    /**
     * A save or a download that cannot write its file says so: no final screen opens and no effect
     * is recorded, and the download is made afresh the next time. A page of the grid joins the
     * grid's list on the main thread, and a downloaded effect whose file is gone says so.
     */
    @Test
    public void failedWritesSaySoAndRecordNothing() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        for (Activity a : new Activity[]{openPip(), openMagazine()}) {
            // A plain file takes the path <app name>/Temp. The save must then fail with a toast
            // and open no final screen.
            File temp = new File(storage, a.getString(R.string.app_name) + "/Temp");
            temp.getParentFile().mkdirs();
            assertTrue(temp.isFile() || temp.createNewFile());
            ShadowToast.reset();
            tap(a, a instanceof PIPActivity ? R.id.apply_btn : R.id.save_btn);
            until(a, () -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
            assertNull("no final screen", shadowOf(a).getNextStartedActivity());
            assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());

            GridView grid = a.findViewById(R.id.photoGrid);
            // performClick without an idle step, then a real sleep: the count must stay 0 because
            // the page is only added when the main thread runs.
            a.findViewById(R.id.showGrid).performClick();
            Thread.sleep(1000);
            assertEquals("the page joins the grid's list on the main thread", 0, grid.getAdapter().getCount());
            until(a, () -> grid.getAdapter().getCount() == 17);

            String folder = a instanceof PIPActivity ? "Pip" : "Magzine";
            File pictures = new File(storage, "Pictures/" + folder), masks = new File(pictures, "MaskImages");
            File full = new File(pictures, folder.substring(0, 3) + "_Full103.png");
            // mkdirs returns false if the folder already exists, so the test requires a fresh
            // Pictures folder. The plain file named MaskImages blocks the mask folder.
            assertTrue(pictures.mkdirs() && masks.createNewFile());
            ShadowToast.reset();
            grid.performItemClick(null, 2, 2);
            until(a, () -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
            Device.frames(a, 5);
            assertEquals(5, effectCount(a));
            assertFalse(full.exists());
            // Once the blocking file is gone, the same item must download again and add the
            // effect.
            assertTrue(masks.delete());
            View before = slot(a);
            grid.performItemClick(null, 2, 2);
            until(a, () -> effectCount(a) == 6 && slot(a) != before);
            assertTrue(full.isFile());
            if (a instanceof MagzineActivity) {
                assertTrue(full.delete());
                ShadowToast.reset();
                ((AdapterView<?>) a.findViewById(R.id.horizontallistview1)).performItemClick(null, 0, 0);
                until(a, () -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    /** Back closes the grid or a tool panel first; otherwise it asks, and only "yes" leaves. */
    @Test
    public void backAsksToConfirmOnBothScreens() throws Exception {
        PIPActivity pip = openPip();
        tap(pip, R.id.ib_settings);
        tapInDialog(R.id.changeBlur);
        pip.onBackPressed();
        // Back first closes the open blur panel; the confirm calls that follow test only the
        // leaving dialog.
        assertNotEquals(View.VISIBLE, pip.findViewById(R.id.seekBarforblur).getVisibility());
        confirm(pip, R.id.back_btn);
        confirm(Device.open(pip.getIntent()), 0);

        MagzineActivity mag = openMagazine();
        pageThroughGrid(mag); // the whole feed, so that no page arrives later and shows the grid again
        mag.onBackPressed();
        assertEquals(View.GONE, mag.findViewById(R.id.rl_mainLayout).getVisibility());
        confirm(mag, 0);
        confirm(Device.open(mag.getIntent()), R.id.back_btn);
    }

    /** Back (or the given back button) asks; "no" stays, "yes" leaves. */
    static void confirm(Activity a, int button) {
        // The negative answer comes first: the screen must not be finishing after it. After the
        // positive answer it must be.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(a.isFinishing());
            if (button == 0) {
                a.onBackPressed();
            } else {
                tap(a, button);
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's message must equal the app's duwte string.
            assertEquals(a.getString(R.string.duwte), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(answer).performClick();
            Device.idle();
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void progressDotsTakeColourValuesAndStopTickingWithTheirScreen() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        DottedProgressBar dots = new DottedProgressBar(screen.get(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dpbActiveDot, "#ffff0000").addAttribute(R.attr.dpbInactiveDot, "#ff0000ff")
                .addAttribute(R.attr.dpbDotSize, "10px").addAttribute(R.attr.dpbSpacing, "10px").build());
        screen.get().setContentView(dots);
        Device.idle();
        dots.start();
        // The first tick is run before drawing. The active dot must then be red at (10, 5) and the
        // next dot blue at (30, 5).
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap drawn = shot(dots);
        assertEquals("the active dot", Color.RED, drawn.getPixel(10, 5));
        assertEquals("the next dot", Color.BLUE, drawn.getPixel(30, 5));

        screen.pause().stop().destroy();
        // After destroy, two more seconds of idling must leave no task queued:
        // getNextScheduledTaskTime gives Duration.ZERO when the main looper holds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("no tick left to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
