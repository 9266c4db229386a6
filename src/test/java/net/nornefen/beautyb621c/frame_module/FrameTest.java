/*
 * Drives the frame screen end to end under Robolectric and judges results by sampling pixel
 * colours. One test fills a chosen frame's windows from gallery pictures, then rotates, flips,
 * swaps, resets and edits them before checking the saved composite. Other tests open the online
 * frame and sticker pickers, check their tab titles and thumbnails, and confirm a picked item
 * reaches only the screen that opened the picker. Further tests check that pickers close when
 * offline and that picker pages fill their lists only on the UI thread. Each test starts with
 * Controller's frame and sticker collections empty, and pickers opened through openPicker are torn
 * down after it.
 */
package net.nornefen.beautyb621c.frame_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.collage.StickerActivity;
import net.nornefen.beautyb621c.frameapihitter.FrameAPIcaller;
import net.nornefen.beautyb621c.frameapihitter.FrameGridFragment;
import net.nornefen.beautyb621c.stickerapihhitter.StickerAPIcaller;
import net.nornefen.beautyb621c.stickerapihhitter.StickerGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Runs before each test. The caching test depends on these clears: a second picker can only
     * count as served from memory if nothing fetched by an earlier test is still held.
     */
    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
        // A fresh process: nothing fetched yet.
        Controller.frames.clear();
        Controller.frameMap.clear();
        Controller.stickers.clear();
        Controller.stickerMap.clear();
    }

    /**
     * Holds the controllers of pickers opened in the current test. JUnit makes a new instance for
     * each test method, so the list starts empty and closePickers ends only that test's pickers.
     */
    private final List<ActivityController<? extends Activity>> pickers = new ArrayList<>();

    /**
     * Opens an online picker. As the system does with a closed screen, its window goes after the
     * test, so no later test lays out its pager over the lists that test's start clears.
     */
    <T extends Activity> T openPicker(Intent intent) {
        // The controller is kept so the window can be closed later, and only the activity goes
        // back to the caller.
        ActivityController<T> picker = openScreen(intent);
        pickers.add(picker);
        return picker.get();
    }

    @After
    public void closePickers() {
        for (ActivityController<? extends Activity> controller : pickers) {
            // Steps each picker down in lifecycle order. This includes pickers that already called
            // finish after a pick, because under Robolectric finishing alone does not drive the
            // controller through destroy.
            controller.pause().stop().destroy();
        }
    }

    /** A 120x90 picture, red on the left half and blue on the right. */
    static Bitmap redBlue() {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 60 to 119 turn blue. In an unmirrored slot a sample at 0.2 of the width lands on
        // red and one at 0.8 lands on blue, and a horizontal flip swaps the two, which is how the
        // tests detect flips.
        for (int x = 60; x < 120; x++) for (int y = 0; y < 90; y++) bitmap.setPixel(x, y, Color.BLUE);
        return bitmap;
    }

    /** Home's Frame button, and the frame screen it starts (kept by its lifecycle controller). */
    static ActivityController<FrameActivity> frameScreen() {
        MainActivityFragment home = launch();
        home.findViewById(R.id.frameLayout_iv).performClick();
        // Building the started intent through a controller keeps the screen's lifecycle in the
        // test's hands, so tests can pause and resume it around a picker.
        ActivityController<FrameActivity> screen = Robolectric.buildActivity(FrameActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    static FrameActivity openFrames() {
        return frameScreen().get();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0. The event goes to the given
        // view, so x and y must be in that view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the photo of a slot where the screen shows it. */
    static void tapSlot(FrameActivity frames, int slot) {
        View view = frames.slots.get(slot);
        // getLeft and getTop are relative to the slot's parent, so touching canvasLayout at this
        // point assumes the slot sits directly in canvasLayout.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        touch(frames.canvasLayout, MotionEvent.ACTION_DOWN, x, y);
        touch(frames.canvasLayout, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps a slot's "+" and picks the n-th gallery picture. */
    static void fillSlot(FrameActivity frames, int slot, int picture) {
        frames.slots.get(slot).findViewById(R.id.add_photo_layout).performClick();
        // The "+" must start a chooser for a result. The test then plays the gallery's part by
        // returning RESULT_OK with the picture's URI. In the first test picture 1 is redblue.png
        // and picture 2 is green.png, in the order they were added.
        Intent chooser = shadowOf(frames).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(frames).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryUri(picture)));
        idle();
    }

    /** The colour shown at a fraction fx across a slot, half-way down, in a picture of the canvas. */
    static int shown(Bitmap canvas, FrameActivity frames, int slot, float fx) {
        View view = frames.slots.get(slot);
        // Casts truncate. For example, a slot 200 wide with left 40 and fx 0.2 is sampled at x 80,
        // half-way down its height.
        return canvas.getPixel((int) (view.getLeft() + fx * view.getWidth()), view.getTop() + view.getHeight() / 2);
    }

    static Bitmap canvas(FrameActivity frames) {
        // The bitmap matches canvasLayout's size, so slot offsets map straight onto its pixels.
        // This only holds once layout has run, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(frames.canvasLayout.getWidth(), frames.canvasLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        frames.canvasLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void assertNear(int expected, int actual) {
        // Each RGB channel may differ by at most 39 and alpha is ignored, which allows for scaling
        // blur at the sample points. For example, expected 0xFFFF0000 accepts 0xFFE00A05.
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void framePhotosAreFilledEditedSwappedAndSavedComposed() throws Exception {
        addImage("redblue.png", redBlue(), 1_000_000L);
        addImage("green.png", Color.GREEN, 2_000_000L);
        FrameActivity frames = openFrames();
        ViewGroup strip = frames.findViewById(R.id.frame_strip);
        assertEquals("the 14 bundled frames", 14, strip.getChildCount());
        // Index 3 is the fourth frame, whose drawable frame4 is compared with the saved file at
        // the end.
        strip.getChildAt(3).performClick();
        idle();
        assertEquals("frame 4 has two windows", 2, frames.slots.size());
        fillSlot(frames, 0, 1);
        fillSlot(frames, 1, 2);
        Bitmap shot = canvas(frames);
        assertNear(Color.RED, shown(shot, frames, 0, 0.2f));
        assertNear(Color.BLUE, shown(shot, frames, 0, 0.8f));
        assertNear(Color.GREEN, shown(shot, frames, 1, 0.5f));

        FrameItemLayout first = frames.slots.get(0), second = frames.slots.get(1);
        View tools = frames.findViewById(R.id.frame_slot_tools);
        tapSlot(frames, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tick).getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());
        // Two right turns and one left turn must leave copyimage at 0.3 degrees overall.
        frames.findViewById(R.id.frame_rotate_right).performClick();
        frames.findViewById(R.id.frame_rotate_right).performClick();
        frames.findViewById(R.id.frame_rotate_left).performClick();
        assertEquals(0.3f, first.findViewById(R.id.copyimage).getRotation(), 0.001f);
        frames.findViewById(R.id.frame_flip).performClick();
        idle();
        shot = canvas(frames);
        // After the flip, red and blue trade sides inside the first slot.
        assertNear(Color.BLUE, shown(shot, frames, 0, 0.2f));
        assertNear(Color.RED, shown(shot, frames, 0, 0.8f));

        // Long-press the first photo and drop it on the second: the two swap.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // The finger stays down while the looper runs one second, longer than the long-press
        // timeout, so the long press fires. The drop is then delivered straight to the second
        // slot's image at local point 20,20.
        touch(frames.canvasLayout, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        second.findViewById(R.id.image).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setX(20).setY(20).build());
        touch(frames.canvasLayout, MotionEvent.ACTION_UP, x, y);
        idle();
        shot = canvas(frames);
        assertNear(Color.GREEN, shown(shot, frames, 0, 0.5f));
        // The second slot now shows blue on the left, so the mirroring travelled with the photo
        // when it moved.
        assertNear(Color.BLUE, shown(shot, frames, 1, 0.2f));
        assertNear(Color.RED, shown(shot, frames, 1, 0.8f));

        // Reset empties the first slot ("+" again), which then takes a new photo.
        tapSlot(frames, 0);
        assertEquals(View.VISIBLE, tools.getVisibility());
        // Reset hides the tools and brings the "+" back. Picture 1 then goes in again, unmirrored.
        frames.findViewById(R.id.frame_reset).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_add_photo).getVisibility());
        assertEquals(View.GONE, tools.getVisibility());
        fillSlot(frames, 0, 1);

        // The second photo (mirrored) goes through the editor, which flips it back.
        tapSlot(frames, 1);
        frames.findViewById(R.id.frame_edit).performClick();
        Intent edit = shadowOf(frames).getNextStartedActivityForResult().intent;
        assertEquals(ChangeActivityOther.class.getName(), edit.getComponent().getClassName());
        ChangeActivityOther editor = Robolectric.buildActivity(ChangeActivityOther.class, edit).setup().get();
        RecyclerView menu = editor.findViewById(R.id.rv_basic_menu);
        // The menu is scrolled first because findViewHolderForAdapterPosition returns null for a
        // position with no bound holder.
        menu.scrollToPosition(10);
        idle();
        menu.findViewHolderForAdapterPosition(10).itemView.performClick();
        editor.findViewById(R.id.iv_horizontal).performClick();
        editor.findViewById(R.id.iv_apply).performClick();
        editor.findViewById(R.id.iv_basic_done).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is handed to the frame screen by hand, since the two activities were
        // built separately and Robolectric does not pass the result between them.
        shadowOf(frames).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();

        frames.findViewById(R.id.frame_save_btn).performClick();
        Intent done = shadowOf(frames).getNextStartedActivity();
        assertEquals(FinalSaveActivity.class.getName(), done.getComponent().getClassName());
        // FILE_NAME is the path of the written picture. Only its width is checked against the
        // canvas, so the slot coordinates can be reused for sampling the saved file.
        Bitmap saved = BitmapFactory.decodeFile(done.getStringExtra("FILE_NAME"));
        assertEquals(frames.canvasLayout.getWidth(), saved.getWidth());
        for (int slot = 0; slot < 2; slot++) {
            // Both slots now read red then blue: the first holds a fresh photo, and the editor's
            // horizontal flip undid the second slot's mirroring.
            assertNear(Color.RED, shown(saved, frames, slot, 0.2f));
            assertNear(Color.BLUE, shown(saved, frames, slot, 0.8f));
        }
        Bitmap frame = BitmapFactory.decodeResource(frames.getResources(), R.drawable.frame4);
        assertEquals("the frame between the windows", 255, Color.alpha(frame.getPixel(412, 100)));
        // The x sample scales 412 out of 800 to the saved width, so a width of 1600 gives 824, and
        // the y sample is taken an eighth of the way down.
        assertNear(frame.getPixel(412, 100), saved.getPixel(saved.getWidth() * 412 / 800, saved.getHeight() / 8));
    }

    /** The category titles shown in a picker's tab strip. */
    static String tabs(Activity picker) {
        StringBuilder titles = new StringBuilder();
        // getChildAt returns null past the last tab, which ends the loop. The titles are joined
        // with commas, for example "LOVE,NATURE".
        for (int i = 0; tab(picker, i) != null; i++) {
            titles.append(i > 0 ? "," : "").append(((TextView) tab(picker, i)).getText());
        }
        return titles.toString();
    }

    static View tab(Activity picker, int index) {
        // Takes the first child of the container as the tab strip, with one TextView per tab.
        return ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.container)).getChildAt(0)).getChildAt(index);
    }

    /** The colour in the middle of what an image view shows. */
    static int centre(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Returns 0 when nothing or a non-bitmap drawable is shown. Because 0 never equals the
        // opaque colours the tests wait for, waitFor keeps polling until a thumbnail loads.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The grid of the picker's shown page once it lists its items. */
    static GridView shownGrid(Activity picker, int items) throws InterruptedException {
        ViewPager pager = picker.findViewById(R.id.pager);
        // Waits first for the pager to have pages and a created child view.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        GridView grid = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.gridView_bckgrndChsr);
        // Then waits until the grid is visible and both its adapter count and its laid-out
        // children equal items, so getChildAt works for every item.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == items && grid.getChildCount() == items);
        return grid;
    }

    @Test
    public void anOnlineFrameIsDownloadedUsedAndKeptForNextTime() throws Exception {
        ActivityController<FrameActivity> screen = frameScreen();
        FrameActivity frames = screen.get();
        frames.findViewById(R.id.frame_online_btn).performClick();
        // The frame screen is paused, as the system would do when the picker covers it.
        screen.pause();
        FrameAPIcaller picker = openPicker(shadowOf(frames).getNextStartedActivity());
        GridView grid = shownGrid(picker, 2);
        assertEquals("LOVE,NATURE", tabs(picker));
        waitFor(() -> centre(grid.getChildAt(0)) == 0xFFFF00FF && centre(grid.getChildAt(1)) == 0xFF00FFFF);
        // Item 1 is the thumbnail whose centre reads 0xFF00FFFF. Picking it must finish the
        // picker.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());

        screen.resume();
        // The strip grows from the 14 bundled frames to 15 once the download is in.
        waitFor(() -> frames.findViewById(R.id.frame_strip) instanceof ViewGroup
                && ((ViewGroup) frames.findViewById(R.id.frame_strip)).getChildCount() == 15);
        idle();
        assertEquals(1, frames.slots.size());
        Bitmap shot = canvas(frames);
        assertEquals("the downloaded frame", 0xFF00FFFF, shot.getPixel(shot.getWidth() / 2, 5));
        // The window spans 300 of the frame's 400 units, with a tolerance of one pixel. For
        // example, an 800-wide canvas gives a 600-wide slot.
        assertEquals("its window holds the slot (50:50:350:200 of 400)", shot.getWidth() * 300 / 400,
                frames.slots.get(0).getWidth(), 1);

        // Next time the frame is first in the strip, and the online list comes from memory.
        screen.pause().stop().destroy();
        FrameActivity again = openFrames();
        ViewGroup strip = again.findViewById(R.id.frame_strip);
        assertEquals(15, strip.getChildCount());
        // The kept frame now sits at index 0 and shows the downloaded colour.
        waitFor(() -> centre(strip.getChildAt(0)) == 0xFF00FFFF);
        strip.getChildAt(0).performClick();
        idle();
        assertEquals(0xFF00FFFF, canvas(again).getPixel(2, 2));
        again.findViewById(R.id.frame_online_btn).performClick();
        picker = openPicker(shadowOf(again).getNextStartedActivity());
        // The Controller lists were not cleared since the first picker, so this second picker is
        // the one meant to be served from memory.
        GridView cached = shownGrid(picker, 2);
        waitFor(() -> centre(cached.getChildAt(0)) == 0xFFFF00FF);
        tab(picker, 1).performClick();
        GridView nature = shownGrid(picker, 1);
        waitFor(() -> centre(nature.getChildAt(0)) == 0xFFFFFF00);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aPickedStickerLandsInTheScreenThatOpenedThePicker() throws Exception {
        addImage("photo.png", Color.WHITE, 1_000_000L);
        ActivityController<FrameActivity> screen = frameScreen();
        FrameActivity frames = screen.get();
        frames.findViewById(R.id.frame_sticker_btn).performClick();
        screen.pause();
        StickerAPIcaller picker = openPicker(shadowOf(frames).getNextStartedActivity());
        GridView grid = shownGrid(picker, 2);
        assertEquals("SHAPES,TEAL", tabs(picker));
        waitFor(() -> centre(grid.getChildAt(0)) == 0xFFFF8000 && centre(grid.getChildAt(1)) == 0xFF8000FF);
        // Item 0 is the sticker whose centre reads 0xFFFF8000.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        screen.resume();
        waitFor(() -> frames.stickerView.getSize() == 1);
        Bitmap shot = canvas(frames);
        assertEquals("the sticker where the sticker view puts a new one", 0xFFFF8000, shot.getPixel(400, 320));

        // The sticker screen opened from home gets its own pick.
        MainActivityFragment home = launch();
        toolPage(home, 1);
        // A one-element array holds the intent so that the lambda below can replace it.
        Intent[] started = {importThrough(home, R.id.stickerLayout_iv, galleryUri(1))};
        waitFor(() -> {
            // The sticker screen starts once the picture is written; other intents may come first.
            if (started[0] == null || !started[0].hasExtra("path")) {
                started[0] = shadowOf(home).getNextStartedActivity();
            }
            return started[0] != null && started[0].hasExtra("path");
        });
        ActivityController<StickerActivity> stickerScreen = Robolectric.buildActivity(StickerActivity.class, started[0]).setup();
        StickerActivity stickers = stickerScreen.get();
        idle();
        stickers.findViewById(R.id.sticker_add_btn).performClick();
        stickerScreen.pause();
        picker = openPicker(shadowOf(stickers).getNextStartedActivity());
        tab(picker, 1).performClick();
        GridView teal = shownGrid(picker, 1);
        waitFor(() -> centre(teal.getChildAt(0)) == 0xFF008080);
        teal.performItemClick(teal.getChildAt(0), 0, 0);
        stickerScreen.resume();
        ViewGroup container = stickers.findViewById(R.id.sticker_container);
        // The container must grow to two children, one of them the picked sticker.
        waitFor(() -> container.getChildCount() == 2);
        idle();
        Bitmap layer = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(layer));
        // The centre of the container's layer shows the teal sticker.
        assertEquals(0xFF008080, layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
        // The frame screen still has exactly one sticker, so the second pick went only to the
        // sticker screen that opened the picker.
        assertEquals("the frame screen got nothing more", 1, frames.stickerView.getSize());
    }

    @Test
    public void offlineTheOnlinePickersSaySoAndClose() throws Exception {
        FrameActivity frames = openFrames();
        ConnectivityManager network = (ConnectivityManager) frames.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes each picker find no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.frame_online_btn, R.id.frame_sticker_btn}) {
            frames.findViewById(button).performClick();
            Activity picker = open(shadowOf(frames).getNextStartedActivity());
            // The latest toast is read again on each pass of the loop, so each picker must raise
            // the message itself.
            assertEquals("Internet Connection Not Available", ShadowToast.getTextOfLatestToast());
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickerPagesFillTheirGridsListsOnTheUiThreadOnly() throws Exception {
        FrameActivity frames = openFrames();
        frames.findViewById(R.id.frame_online_btn).performClick();
        FrameAPIcaller framePicker = openPicker(shadowOf(frames).getNextStartedActivity());
        // Opening both pickers first fills Controller's frame and sticker maps, so category "1" is
        // already fetched when the pages below are created.
        shownGrid(framePicker, 2);
        frames.findViewById(R.id.frame_sticker_btn).performClick();
        StickerAPIcaller stickerPicker = openPicker(shadowOf(frames).getNextStartedActivity());
        shownGrid(stickerPicker, 2);

        // A page of a category already fetched parses it on its own thread as soon as it is created.
        FrameGridFragment framePage = FrameGridFragment.newInstance("1", Controller.frameMap);
        // commitNow creates each page at once, which starts its parsing thread.
        framePicker.getSupportFragmentManager().beginTransaction().add(framePage, null).commitNow();
        StickerGridFragment stickerPage = StickerGridFragment.newInstance("1", Controller.stickerMap);
        stickerPicker.getSupportFragmentManager().beginTransaction().add(stickerPage, null).commitNow();
        // The test thread sleeps without idling the main looper, so any additions the pages post
        // to the UI thread stay queued.
        Thread.sleep(500);
        assertEquals("nothing joins a grid while the UI thread is busy", 0, framePage.thumbViews.size());
        assertEquals(0, stickerPage.stickerViews.size());
        // Running the queued UI work adds both items to each page, matching the two items each
        // grid showed earlier.
        idle();
        assertEquals(2, framePage.thumbViews.size());
        assertEquals(2, stickerPage.stickerViews.size());
    }
}
