/*
 * Runs the collage flow end to end under Robolectric: it seeds gallery pictures, opens the collage
 * gallery from home, picks photos, builds grid collages, edits frames, saves, adds a sticker and
 * uses the final screen. The static helpers build on one another. gallery seeds pictures and calls
 * openGallery, grid picks photos and taps next, and savedGrid and finalScreen walk on through
 * later screens, so each test starts from what the previous helper left. Pixel checks read colours
 * back through shot, which renders a view into a bitmap, and point, which maps a spot in a frame
 * onto the collage. Static state links the screens: Controller's sticker lists,
 * Collage_MainActivity.selectedImagePaths and instance, and CollageFrameFragment.addViewLayout.
 */
package net.nornefen.beautyb621c.collage;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.gallery.CollageFrameFragment;
import net.nornefen.beautyb621c.collage.gallery.GalleryFragment;
import net.nornefen.beautyb621c.collage.gallery.ItemInfo;
import net.nornefen.beautyb621c.collage.view.CollageCache;
import net.nornefen.beautyb621c.collage.view.CollageFrameView;
import net.nornefen.beautyb621c.stickerapihhitter.StickerAPIcaller;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppHost;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * Picture i of gallery gets COLORS[i], so a frame's colour tells which picture landed in it.
     * With six entries, gallery(n) with n above six throws ArrayIndexOutOfBoundsException.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};

    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
        // The sticker list and map are static on Controller, so they outlive a test; clearing them
        // before each test keeps one test's stickers out of the next.
        Controller.stickers.clear();
        Controller.stickerMap.clear();
    }

    /** Puts n pictures in the gallery (the first is the newest) and opens the collage gallery from home. */
    static Collage_MainActivity gallery(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Timestamps drop by 1000 per picture: with n = 3, c0 gets 2,000,000, c1 1,999,000 and
            // c2 1,998,000. So c0 is newest, gallery order follows index order, and pick(activity,
            // i) can rely on it.
            addImage("c" + i + ".png", COLORS[i], 2_000_000L - i * 1000);
        }
        return openGallery();
    }

    static Collage_MainActivity openGallery() {
        MainActivityFragment home = launch();
        // Tapping the collage tile only records a started intent under Robolectric; the collage
        // screen is opened from that intent by hand.
        home.findViewById(R.id.collageLayout_iv).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** Taps the gallery cell of the i-th picture (cells 0 and 1 are the camera and the chooser). */
    static void pick(Collage_MainActivity activity, int i) throws Exception {
        GridView grid = activity.findViewById(R.id.gridGallery);
        LinearLayout strip = activity.findViewById(R.id.toadd);
        // The count is taken before the tap so the wait below only runs when the pick was
        // accepted. A refused pick leaves selectedImagePaths unchanged, and waiting for a strip
        // child that never comes would hang.
        int before = strip.getChildCount();
        // Position, id and child index are all offset by two for the camera and chooser cells, so
        // picture 0 is cell 2.
        grid.performItemClick(grid.getChildAt(i + 2), i + 2, i + 2);
        if (Collage_MainActivity.selectedImagePaths.size() > before) {
            waitFor(() -> strip.getChildCount() > before);
        }
    }

    /** Picks the first n pictures and taps next: the grid collage opens and its frames fill. */
    static CollageFrameFragment grid(Collage_MainActivity activity, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            pick(activity, i);
        }
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        CollageFrameFragment grid = (CollageFrameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_frame);
        // A frame counts as filled once its mainImage holds a BitmapDrawable; the grid is returned
        // only after every frame has one.
        waitFor(() -> grid.frameViews.stream().allMatch(f -> f.mainImage.getDrawable() instanceof BitmapDrawable));
        frames(activity, 2);
        return grid;
    }

    static Bitmap shot(View view) {
        // The view must already be laid out: a zero width or height makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour the collage shows in the middle of a frame. */
    static int shown(View frame) {
        return at(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
    }

    static void touch(View view, int action, float x, float y) {
        // downTime is 0, eventTime is now and metaState is 0; the event is recycled after
        // dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static DragEvent drop() throws Exception {
        // Takes the first declared obtain with more than three parameters and fills it with
        // defaults: 0 for int, 0f for float, false for boolean and null for any object. It then
        // puts ACTION_DROP in the first argument and assumes that slot is the action.
        for (Method obtain : DragEvent.class.getDeclaredMethods()) {
            if (obtain.getName().equals("obtain") && obtain.getParameterCount() > 3) {
                Object[] args = new Object[obtain.getParameterCount()];
                Class<?>[] types = obtain.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == float.class ? (Object) 0f
                            : types[i] == boolean.class ? (Object) false : null;
                }
                args[0] = DragEvent.ACTION_DROP;
                obtain.setAccessible(true);
                return (DragEvent) obtain.invoke(null, args);
            }
        }
        // Reached only when no such obtain exists on the running platform.
        throw new AssertionError("no DragEvent.obtain");
    }

    /** What the collage (its background and frames) shows at a point of a frame. */
    static int at(View frame, float x, float y) {
        int[] point = point(frame, x, y);
        // The pixel is read from a shot of addViewLayout's parent, not of the frame, so
        // background, spacing, borders and shadows all count.
        return shot((View) CollageFrameFragment.addViewLayout.getParent()).getPixel(point[0], point[1]);
    }

    /** Where a point of a frame lies on the collage. */
    static int[] point(View frame, float x, float y) {
        View frames = CollageFrameFragment.addViewLayout;
        // The frame's position inside addViewLayout plus the local offset gives the point in the
        // layout's coordinates.
        float[] point = {frame.getLeft() + x, frame.getTop() + y};
        // getMatrix carries the layout's scale, such as 0.8 after the outer seek bar, but not its
        // left and top. Those are added afterwards: with an identity matrix, frame left 100, x 20
        // and layout left 10 give 130.
        frames.getMatrix().mapPoints(point);
        return new int[]{(int) point[0] + frames.getLeft(), (int) point[1] + frames.getTop()};
    }

    /** The next screen the activity starts (waiting for background work). */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in started[0]. A later run of the condition then returns the kept intent instead of
        // taking the next.
        waitFor(() -> (started[0] = started[0] != null ? started[0] : shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static void near(int expected, int actual) {
        // Alpha is ignored, and the summed channel gap must stay under 24. 0xFFFF0000 against
        // 0xFFF80404 gives 7 + 4 + 4 = 15 and passes; against 0xFFF40808 it gives 11 + 8 + 8 = 27
        // and fails.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                        + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** A grid collage of two pictures, saved: the intent of the sticker screen. */
    static Intent savedGrid() throws Exception {
        Collage_MainActivity activity = gallery(2);
        grid(activity, 2);
        activity.findViewById(R.id.save_btn).performClick();
        return next(activity);
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void tap(View view) {
        // A tap is a drag of zero length at (5, 5): down, move and up at the same spot.
        drag(view, 5, 5, 0, 0);
        frames((Activity) view.getContext(), 1);
    }

    /** What a frame's picture shows at a point, under the veil a selected frame has. */
    static int image(CollageFrameView frame, int x, int y) {
        return shot(frame.mainImage).getPixel(x, y);
    }

    /** Drags a seek bar's thumb to a value. */
    static void slide(Activity activity, SeekBar bar, int value) {
        frames(activity, 1);
        // The thumb's x is the left padding plus value's share of the track between the paddings.
        // With width 300, paddings of 16, max 100 and value 60: 16 + 268 × 60 / 100 = 176.8.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        // The bar must land on exactly the requested value, not a neighbour.
        assertEquals(value, bar.getProgress());
        frames(activity, 1);
    }

    /** A gallery of a picture red on its left half and blue on its right, then a green one; both picked. */
    static CollageFrameFragment halvesAndGreen() throws Exception {
        Bitmap halves = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The 120 × 90 picture is filled blue, then clipped to columns 0–59 and painted red, so
        // the left half is red and columns 60–119 are blue.
        halves.eraseColor(Color.BLUE);
        Canvas left = new Canvas(halves);
        left.clipRect(0, 0, 60, 90);
        left.drawColor(Color.RED);
        // The halves picture is newer than the green one, so it is picture 0 and fills the first
        // frame.
        addImage("halves.png", halves, 2_000_000L);
        addImage("green.png", Color.GREEN, 1_000_000L);
        return grid(openGallery(), 2);
    }

    /** In the editor the activity opened for a result, paints the picture one colour and is done; returns what it got. */
    static Bitmap edit(Activity activity, int requestCode, int colour) {
        // The result request must already be pending from the activity, and its request code must
        // match.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The source bitmap is copied before the editor opens, so the return value shows what the
        // activity handed to the editor, not what came back.
        Bitmap given = BitmapStore.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ChangeActivityOther editor = open(request.intent);
        Bitmap edited = given.copy(Bitmap.Config.ARGB_8888, true);
        edited.eraseColor(colour);
        editor.setBitmap(edited);
        editor.findViewById(R.id.iv_basic_done).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result code is passed back with null data, which stands in for the system
        // delivering the result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
        frames(activity, 1);
        return given;
    }

    static int center(ImageView view) {
        // Reads the drawable's own bitmap at its centre, so view scaling or cropping does not
        // matter; a drawable that is not a BitmapDrawable throws ClassCastException.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void picksOneToFivePhotosRefusesASixthAndRemovesOne() throws Exception {
        Collage_MainActivity activity = gallery(6);
        GridView grid = activity.findViewById(R.id.gridGallery);
        // Eight cells: camera, chooser and the six pictures.
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(((ItemInfo) grid.getItemAtPosition(2)).path.endsWith("c0.png")); // the newest photo's cell
        for (int i = 0; i < 8; i++) {
            // 110dp at xhdpi (2×) is 220 px.
            assertEquals("cell " + i, 220, grid.getChildAt(i).getHeight()); // 110dp, camera, chooser and photos alike
        }
        for (int i = 0; i < 6; i++) {
            // Six picks are tried; the sixth must be refused and leave five.
            pick(activity, i);
        }
        LinearLayout strip = activity.findViewById(R.id.toadd);
        TextView label = activity.findViewById(R.id.btn_noOfPics);
        assertEquals(5, strip.getChildCount());
        assertEquals("5/5 Photos Selected", label.getText().toString());
        assertEquals(5, Collage_MainActivity.selectedImagePaths.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(COLORS[i], center(strip.getChildAt(i).findViewById(R.id.image_inflateView)));
        }
        ((ViewGroup) strip.getChildAt(1)).getChildAt(1).performClick(); // the ✕ (its id is set to its place)
        assertEquals(4, strip.getChildCount());
        assertEquals("4/5 Photos Selected", label.getText().toString());
        assertFalse(Collage_MainActivity.selectedImagePaths.toString().contains("c1.png"));
        // Once one photo is removed, the sixth picture is accepted and fills the fifth place,
        // strip child 4.
        pick(activity, 5);
        assertEquals(COLORS[5], center(strip.getChildAt(4).findViewById(R.id.image_inflateView)));
    }

    @Test
    public void gridOfTwoThreeAndFourShowsThePhotosResizesAtADividerAndSwapsByLongPressDrag() throws Exception {
        Collage_MainActivity activity = gallery(4);
        CollageFrameFragment grid = null;
        for (int n = 4; n >= 2; n--) {
            // Builds grids of 4, 3 and 2 photos, reopening the gallery for each after the first;
            // the loop leaves grid holding the two-frame collage.
            grid = grid(n == 4 ? activity : (activity = openGallery()), n);
            assertEquals(n, grid.frameViews.size());
            for (int i = 0; i < n; i++) {
                assertEquals(COLORS[i], shown(grid.frameViews.get(i)));
            }
        }
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid())); // the screen's thread
        CollageFrameView left = grid.frameViews.get(0), right = grid.frameViews.get(1);
        // Views with ids from 11 are the dividers, 11 being the first; a two-photo grid has only
        // this one.
        View divider = CollageFrameFragment.addViewLayout.findViewById(11);
        int width = right.getWidth();
        // Pressing 5 px inside the divider and dragging 40 px right must narrow the right frame by
        // 40 and start it at the divider's right edge.
        drag(divider, divider.getLeft() + 5, 100, 40, 0);
        frames(activity, 2);
        assertEquals(width - 40, right.getWidth());
        assertEquals(divider.getRight(), right.getLeft());
        assertEquals(COLORS[1], shown(right));

        for (float[] move : new float[][]{{-20, 0}, {0, -20}, {0, 20}}) { // a drag held over a second is no long press
            touch(left.mainImage, MotionEvent.ACTION_DOWN, 40, 40);
            touch(left.mainImage, MotionEvent.ACTION_MOVE, 40 + move[0], 40 + move[1]);
            // The main looper clock moves 1100 ms while the finger is still down and moved; a null
            // cachedTouchView means no long press started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertNull(CollageCache.cachedTouchView);
            touch(left.mainImage, MotionEvent.ACTION_UP, 40 + move[0], 40 + move[1]);
        }
        // Pressing still for 1100 ms starts the long press; dropping on the right frame then swaps
        // the two pictures.
        touch(left.mainImage, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        right.mainImage.dispatchDragEvent(drop());
        frames(activity, 2);
        assertEquals(COLORS[1], shown(left));
        assertEquals(COLORS[0], shown(right));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTemplateWithoutItsFirstDividerBuildsAndShuffleWaitsUntilEveryPhotoIsIn() throws Exception {
        Collage_MainActivity activity = gallery(3);
        activity.dividerDetails.get(3).get(0).put("direction", "null"); // the first template of three
        for (int i = 0; i < 3; i++) {
            pick(activity, i);
        }
        PausedExecutorService decoder = new PausedExecutorService();
        // AsyncTask work queues on the paused executor until the test runs it, which controls how
        // much decoding is done.
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        // With the first divider's direction set to "null", no view with id 11 is built, yet id 12
        // still is.
        assertNull(CollageFrameFragment.addViewLayout.findViewById(11));
        assertNotNull(CollageFrameFragment.addViewLayout.findViewById(12));
        CollageFrameFragment grid = (CollageFrameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_frame);
        // Runs the first two queued tasks and leaves the rest queued.
        decoder.runNext();
        decoder.runNext();
        frames(activity, 2);
        CollageTouchView second = grid.frameViews.get(1).mainImage;
        tap(grid.frameViews.get(0).mainImage);
        activity.findViewById(R.id.gridToolSetting).performClick();
        activity.findViewById(R.id.shuffleLL).performClick(); // a photo is still being read: nothing moves
        assertEquals(COLORS[1], center(second));

        // Once every queued task has run, shuffle moves picture 2 into the second frame.
        decoder.runAll();
        frames(activity, 2);
        activity.findViewById(R.id.shuffleLL).performClick();
        assertEquals(COLORS[2], center(second));
    }

    static int[] box(View view) {
        return new int[]{view.getLeft(), view.getTop(), view.getRight(), view.getBottom()};
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void draggingEachDividerEitherWayResizesTheFramesOnBothSidesAndTheSavedCollageShowsThem() throws Exception {
        Collage_MainActivity activity = gallery(4);
        for (int n = 2; n <= 4; n++) {
            CollageFrameFragment grid = grid(n == 2 ? activity : (activity = openGallery()), n);
            for (int id = 11; id < 10 + n; id++) { // a grid of n photos has n - 1 dividers, 11 on
                View divider = CollageFrameFragment.addViewLayout.findViewById(id);
                int[] d = box(divider);
                // Example: a divider 20 wide and 600 tall is narrower than tall, so a = 0 (it
                // moves along x) and b = 1.
                int a = d[2] - d[0] < d[3] - d[1] ? 0 : 1, b = 1 - a; // a: the axis the divider moves along
                List<int[]> sides = new ArrayList<>(); // {frame, 1 if after the divider}
                for (int f = 0; f < n; f++) {
                    int[] frame = box(grid.frameViews.get(f));
                    // A frame borders the divider when they overlap across axis b; it is marked
                    // after the divider when its start on axis a is not before the divider's
                    // start.
                    if (frame[b] < d[b + 2] && d[b] < frame[b + 2]) sides.add(new int[]{f, frame[a] < d[a] ? 0 : 1});
                }
                // Each drag starts from the divider's current place, so the moves sum to +80. move
                // × (1 − a) and move × a put the whole move on x or on y.
                for (int move : new int[]{80, -200, 200}) {
                    drag(divider, 5, 5, move * (1 - a), move * a);
                    frames(activity, 2);
                    int[] now = box(divider);
                    // The divider's start moves by exactly the dragged amount along its axis.
                    assertEquals(d[a] + move, now[a]);
                    d = now;
                    for (int[] side : sides) { // the frame before ends where the divider starts, the one after starts where it ends
                        int[] frame = box(grid.frameViews.get(side[0]));
                        // side[1] picks the indices: for a frame before (0), the divider's start
                        // now[a] must equal the frame's end frame[a + 2]; for one after (1), the
                        // divider's end must equal the frame's start.
                        assertEquals(n + " photos, frame " + side[0], now[a + 2 * side[1]], frame[a + 2 * (1 - side[1])]);
                    }
                }
            }
            activity.findViewById(R.id.save_btn).performClick();
            // The saved file's path comes in the next screen's "path" extra.
            Bitmap saved = BitmapFactory.decodeFile(next(activity).getStringExtra("path"));
            for (int f = 0; f < n; f++) {
                View frame = grid.frameViews.get(f);
                float w = frame.getWidth(), h = frame.getHeight(); // just inside each of its edges
                // Four points, 8 px inside the frame's left, right, top and bottom edges.
                for (float[] p : new float[][]{{8, h / 2}, {w - 8, h / 2}, {w / 2, 8}, {w / 2, h - 8}}) {
                    int[] q = point(frame, p[0], p[1]);
                    near(COLORS[f], saved.getPixel(q[0], q[1]));
                }
            }
        }
    }

    @Test
    public void aGridFrameFlipsRotatesShufflesAndComesBackEditedFromTheEditor() throws Exception {
        CollageFrameFragment grid = halvesAndGreen();
        Collage_MainActivity activity = Collage_MainActivity.instance;
        CollageFrameView first = grid.frameViews.get(0), second = grid.frameViews.get(1);
        tap(first.mainImage);
        activity.findViewById(R.id.gridToolSetting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_layout_bar).getVisibility());
        // Before the flip, the picture is red at x = 40 and blue at x = 116 of the first frame.
        assertEquals(Color.RED, image(first, 40, 160));
        assertEquals(Color.BLUE, image(first, 116, 160));
        // Flip mirrors left and right, swapping the two colours.
        activity.findViewById(R.id.imgbtn_flip).performClick();
        assertEquals(Color.BLUE, image(first, 40, 160));
        assertEquals(Color.RED, image(first, 116, 160));
        // After rotating, the blue half is on top and the red half below at x = 77.
        activity.findViewById(R.id.imgbtn_rotate).performClick();
        assertEquals(Color.BLUE, image(first, 77, 100));
        assertEquals(Color.RED, image(first, 77, 280));
        // Shuffle swaps the pictures: the first frame shows green, and the second shows the halves
        // with red near its left edge.
        activity.findViewById(R.id.shuffleLL).performClick();
        assertEquals(Color.GREEN, shown(first));
        assertEquals(Color.RED, at(second, 20, 160));

        tap(second.mainImage);
        activity.findViewById(R.id.gridToolSetting).performClick();
        activity.findViewById(R.id.imgbtn_effect).performClick();
        // The effect button opens the editor with request code 10005. The editor is handed the
        // halves picture (red at 2, 2), and its magenta result lands only in the second frame.
        assertEquals(Color.RED, edit(activity, 10005, Color.MAGENTA).getPixel(2, 2));
        assertEquals(Color.MAGENTA, image(second, 77, 160));
        assertEquals(Color.GREEN, shown(first));
    }

    @Test
    public void gridToolsChangeRatioStyleSpacingCornersBorderShadowAndBackgrounds() throws Exception {
        CollageFrameFragment grid = halvesAndGreen();
        Collage_MainActivity activity = Collage_MainActivity.instance;
        View base = (View) CollageFrameFragment.addViewLayout.getParent();
        activity.findViewById(R.id.btn_grid_ratio).performClick();
        slide(activity, activity.findViewById(R.id.seekBar_portrait), 100);
        // At 100 on the portrait bar, the frames layout is 100 px narrower than the base is tall.
        assertEquals(base.getHeight() - 100, CollageFrameFragment.addViewLayout.getWidth());

        activity.findViewById(R.id.btn_grid_styles).performClick();
        HorizontalListView styles = activity.findViewById(R.id.styleListView);
        frames(activity, 1);
        // Two styles are offered for two photos; style 1 stacks the frames, the lower one flush
        // left and more than 100 px below the top one.
        assertEquals(2, styles.getAdapter().getCount());
        styles.performItemClick(styles.getChildAt(1), 1, 1);
        frames(activity, 1);
        CollageFrameView top = grid.frameViews.get(0), bottom = grid.frameViews.get(1);
        assertEquals(0, bottom.getLeft());
        assertTrue(bottom.getTop() > top.getTop() + 100);
        assertEquals(Color.GREEN, shown(top));

        activity.findViewById(R.id.btn_grid_effect).performClick();
        slide(activity, activity.findViewById(R.id.seekBar_outer), 60);
        // 60 on the outer bar scales the frames layout to 0.8.
        assertEquals(0.8f, CollageFrameFragment.addViewLayout.getScaleX(), 0.001f);
        slide(activity, activity.findViewById(R.id.seekBar_inner), 20);
        // 20 on the inner bar leaves white spacing 3 px inside the frame's edge.
        assertEquals(Color.WHITE, at(top, 3, top.getHeight() / 2f)); // spacing
        assertEquals(Color.GREEN, at(top, 12, 12)); // square corners: the round bar follows, applying nothing
        slide(activity, activity.findViewById(R.id.seekBar_round), 30);
        assertEquals(Color.WHITE, at(top, 12, 12)); // a round corner
        assertEquals(Color.GREEN, at(top, 40, 20));

        activity.findViewById(R.id.btn_grid_border_styles).performClick();
        slide(activity, activity.findViewById(R.id.seekBar_border_border), 10);
        // A border of 10 shows black at x = 5, with the picture still showing at x = 12.
        assertEquals(Color.BLACK, at(top, 5, top.getHeight() / 2f));
        assertEquals(Color.GREEN, at(top, 12, top.getHeight() / 2f));
        slide(activity, activity.findViewById(R.id.seekBar_shadow_border), 12);
        assertEquals(Color.BLACK, at(top, 8, top.getHeight() / 2f));
        int shadow = at(top, 1, top.getHeight() / 2f);
        // The shadow pixel at x = 1 must not be white and must have equal red and blue channels.
        assertTrue(Integer.toHexString(shadow), shadow != Color.WHITE && Color.red(shadow) == Color.blue(shadow));

        activity.findViewById(R.id.btn_grid_bg).performClick();
        HorizontalListView colours = activity.findViewById(R.id.bg_color_list);
        frames(activity, 1);
        // The seventh colour of the list paints the base #AC1919.
        colours.performItemClick(colours.getChildAt(6), 6, 6);
        assertEquals(Color.parseColor("#AC1919"), shot(base).getPixel(1, 1));
        HorizontalListView patterns = activity.findViewById(R.id.bg_pattern_list);
        patterns.performItemClick(patterns.getChildAt(0), 0, 0);
        // Pattern 0 tiles the base with tile_1, so pixel (1, 1) matches the resource's.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.tile_1).getPixel(1, 1), shot(base).getPixel(1, 1));

        activity.findViewById(R.id.btn_frame_bg).performClick();
        // Opening the frame-background tab sets the frames layout's scale to 0.89.
        assertEquals(0.89f, CollageFrameFragment.addViewLayout.getScaleX(), 0.001f);
        HorizontalListView frameBackgrounds = activity.findViewById(R.id.bg_frame_list);
        frames(activity, 1);
        frameBackgrounds.performItemClick(frameBackgrounds.getChildAt(0), 0, 0);
        assertTrue(((BitmapDrawable) base.getBackground()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_frame_1)));
    }

    @Test
    public void backAsksFirstAndReturnsToTheGallery() throws Exception {
        Collage_MainActivity activity = gallery(2);
        grid(activity, 2);
        activity.findViewById(R.id.back_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back first asks, with the string duwte as the dialog message.
        assertEquals(activity.getString(R.string.duwte), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Negative keeps the collage open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CollageFragment);
        // The system back press raises the same dialog, and positive returns to the gallery.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GalleryFragment);
        // Going back clears the selection, and the gallery shows four cells (camera, chooser and
        // the two pictures) without finishing the activity.
        assertEquals(0, Collage_MainActivity.selectedImagePaths.size());
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridGallery)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWritesTheCollageAsShownAndOpensTheStickerScreenOnIt() throws Exception {
        Collage_MainActivity activity = gallery(2);
        CollageFrameFragment grid = grid(activity, 2);
        activity.findViewById(R.id.save_btn).performClick();
        Intent sticker = next(activity);
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(sticker.getStringExtra("path"));
        Bitmap screen = shot((View) CollageFrameFragment.addViewLayout.getParent());
        // The saved collage is as wide as a shot of the frames layout's parent.
        assertEquals(screen.getWidth(), saved.getWidth());
        for (int i = 0; i < 2; i++) {
            View frame = grid.frameViews.get(i);
            int[] p = point(frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
            near(COLORS[i], saved.getPixel(p[0], p[1]));
        }

        StickerActivity screenActivity = open(sticker);
        assertEquals("Sticker", ((TextView) screenActivity.findViewById(R.id.text_heading)).getText().toString());
        ImageView base = screenActivity.findViewById(R.id.sticker_base_image);
        Bitmap shown = ((BitmapDrawable) base.getDrawable()).getBitmap();
        // The sticker screen's base image must match the saved file a quarter of the way across,
        // halfway down.
        near(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
    }

    @Test
    public void aStickerFromTheOnlinePickerIsAddedAndSaveOpensTheFinalScreen() throws Exception {
        ActivityController<StickerActivity> controller = Robolectric.buildActivity(StickerActivity.class, savedGrid()).setup();
        StickerActivity screen = controller.get();
        screen.findViewById(R.id.sticker_add_btn).performClick();
        Intent pickerIntent = shadowOf(screen).getNextStartedActivity();
        // The sticker screen is paused and stopped while the picker is in front of it, as the
        // system does.
        controller.pause().stop();
        ActivityController<StickerAPIcaller> pickerScreen = Robolectric.buildActivity(StickerAPIcaller.class, pickerIntent).setup();
        StickerAPIcaller picker = pickerScreen.get();
        GridView[] grid = new GridView[1];
        waitFor(() -> {
            frames(picker, 1);
            grid[0] = picker.findViewById(R.id.gridView_bckgrndChsr);
            // Waits for exactly two entries, both laid out, so that getChildAt(0) returns a real
            // cell.
            return grid[0] != null && grid[0].getAdapter().getCount() == 2 && grid[0].getChildCount() == 2;
        });
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        // As the system does with a finished screen: its window goes, so no later test lays out
        // its pager over the categories that test's start clears.
        pickerScreen.pause().stop().destroy();
        // Bringing the sticker screen back must add the chosen sticker, its container's second
        // child.
        controller.restart().start().resume();
        ViewGroup container = screen.findViewById(R.id.sticker_container);
        waitFor(() -> container.getChildCount() == 2);
        frames(screen, 2);
        screen.onBackPressed(); // closes the new sticker's controls, not the screen
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.save_btn).performClick();
        Intent last = next(screen);
        assertEquals(FinalSaveActivity.class.getName(), last.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(last.getStringExtra("FILE_NAME"));
        // The middle of the final image must be near (255, 128, 0), where the sticker sits, and
        // its left eighth must still show picture 0.
        near(Color.rgb(255, 128, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        near(COLORS[0], saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 2));
    }

    /** The final screen of a saved grid collage, reached through the sticker screen. */
    static FinalSaveActivity finalScreen() throws Exception {
        // Opens the sticker screen on a saved two-photo grid and taps its save.
        StickerActivity screen = open(savedGrid());
        screen.findViewById(R.id.save_btn).performClick();
        return open(next(screen));
    }

    /** Taps Save on the final screen and, once it says so, returns the files of the app's folder. */
    static File[] saveInGallery(FinalSaveActivity last) throws Exception {
        last.findViewById(R.id.save_iv).performClick();
        waitFor(() -> "Saved in Gallery".equals(ShadowToast.getTextOfLatestToast()));
        // listFiles returns null when the folder does not exist.
        return new File(Environment.getExternalStorageDirectory(), last.getString(R.string.app_name)).listFiles();
    }

    @Test
    public void theFinalScreenSavesSharesSetsTheWallpaperAndGoesHome() throws Exception {
        FinalSaveActivity last = finalScreen();
        assertFalse(last.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) last.findViewById(R.id.iv_saved)).getDrawable()).getBitmap();
        int middle = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        near(COLORS[0], middle);

        File[] files = saveInGallery(last);
        // One save writes one file, and it keeps the shown pixels exactly.
        assertEquals(1, files.length);
        Bitmap kept = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(middle, kept.getPixel(kept.getWidth() / 4, kept.getHeight() / 2));

        last.findViewById(R.id.share_iv).performClick();
        Intent chooser = shadowOf(last).getNextStartedActivity();
        // The share chooser wraps an ACTION_SEND intent whose stream decodes to the shown collage.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Bitmap shared = BitmapFactory.decodeStream(last.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        near(middle, shared.getPixel(shared.getWidth() / 4, shared.getHeight() / 2));
        int toasts = ShadowToast.shownToastCount();
        last.findViewById(R.id.save_iv).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Drains every started intent: a second save must raise a toast but must not open the
        // share chooser again.
        for (Intent started; (started = shadowOf(last).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction()); // saved again, not shared again
        }

        last.findViewById(R.id.wall_iv).performClick();
        // The shadow WallpaperManager keeps the bitmap set for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(last)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(middle, wallpaper.getPixel(wallpaper.getWidth() / 4, wallpaper.getHeight() / 2));
        // The confirmation toast only shows after the main looper clock moves on by two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Wallpaper has been set successfully...", ShadowToast.getTextOfLatestToast());

        last.findViewById(R.id.back_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent home = shadowOf(last).getNextStartedActivity();
        assertEquals(MainActivityFragment.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSavedPictureIsTheNewestOfTheGalleryOnHomeAndInTheCollageGallery() throws Exception {
        File saved = saveInGallery(finalScreen())[0];

        // Home's preview shows the saved collage: picture 0 on the left quarter, picture 1 on the
        // right.
        Bitmap shown = ((BitmapDrawable) ((ImageView) launch().findViewById(R.id.imgDoge)).getDrawable()).getBitmap();
        near(COLORS[0], shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        near(COLORS[1], shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
        Collage_MainActivity gallery = openGallery();
        // Five cells: camera, chooser, the two seeded pictures and the saved one.
        assertEquals(5, ((GridView) gallery.findViewById(R.id.gridGallery)).getAdapter().getCount());
        pick(gallery, 0);
        // Picture 0, the newest, is the saved file.
        assertEquals(saved.getPath(), Collage_MainActivity.selectedImagePaths.get(0));
    }

    @Test
    public void theFinalScreensActionsEachShowTheirWordOnTheirOwnColour() throws Exception {
        FinalSaveActivity last = finalScreen();
        int[] actions = {R.id.save_iv, R.id.share_iv, R.id.wall_iv, R.id.dropbox_iv, R.id.rate_iv};
        Bitmap[] faces = new Bitmap[actions.length];
        for (int i = 0; i < actions.length; i++) {
            Bitmap face = faces[i] = ((BitmapDrawable) ((ImageView) last.findViewById(actions[i])).getDrawable()).getBitmap();
            Map<Integer, Integer> opaque = new HashMap<>();
            for (int x = 0; x < face.getWidth(); x++) {
                for (int y = 0; y < face.getHeight(); y++) {
                    // Counts each fully opaque colour of the action's face.
                    if (Color.alpha(face.getPixel(x, y)) == 255) opaque.merge(face.getPixel(x, y), 1, Integer::sum);
                }
            }
            // The shape colour is the most frequent opaque one.
            int shape = opaque.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            // The word is every pixel whose channel gap from the shape colour is over 250. For
            // example, white on (0, 100, 200) gives 255 + 155 + 55 = 465, so it counts.
            int word = opaque.entrySet().stream().filter(e -> Math.abs(Color.red(e.getKey()) - Color.red(shape))
                    + Math.abs(Color.green(e.getKey()) - Color.green(shape)) + Math.abs(Color.blue(e.getKey()) - Color.blue(shape)) > 250)
                    .mapToInt(Map.Entry::getValue).sum();
            // More than 20 such pixels must exist.
            assertTrue("the word on action " + i + ": " + word + " pixels", word > 20);
            for (int j = 0; j < i; j++) {
                // No two actions may have the same face.
                assertFalse(face.sameAs(faces[j]));
            }
        }
    }
}
