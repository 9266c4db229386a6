/*
 * Robolectric tests that drive each magic effect the way a user would and check pixels. Each test
 * puts a made-up picture in the gallery, opens the host through home's Magic button and its
 * picker, and switches to an effect. It then taps, drags and slides that effect's controls and
 * reads back what views draw and what picture is handed to the final screen. The static helpers
 * build pictures, synthesize touch events, poll for work that finishes later and turn views into
 * bitmaps. They keep no state of their own and act only on the activity or view passed in. An
 * effect is reached only through the host that openMagic returns, which openEffect then switches.
 */
package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import host.AppHost;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The magic effects, each run from home's Magic button on a picture made for it. */
@RunWith(RobolectricTestRunner.class)
public class MagicTest {

    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
    }

    /** 120x90, red growing to the right and green downwards; the host fits it to 320x240. */
    static Bitmap gradient() {
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // Red is 2x (0 to 238 across the 120 columns) and green is 2y (0 to 178 down the
                // 90 rows), so no channel passes 255. Blue stays 60, so pixels in different
                // columns differ in red and pixels in different rows differ in green.
                picture.setPixel(x, y, Color.rgb(x * 2, y * 2, 60));
            }
        }
        return picture;
    }

    /**
     * A single colour, the same 120x90 shape as gradient().
     */
    static Bitmap plain(int color) {
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** Puts the picture in the gallery, taps home's Magic button and picks it in the host's picker. */
    static Magic_MainActivity openMagic(Bitmap picture) throws Exception {
        return openMagic(picture, Activity.RESULT_OK);
    }

    /**
     * result is the picker's result code; RESULT_CANCELED answers as if nothing was picked.
     */
    static Magic_MainActivity openMagic(Bitmap picture, int result) throws Exception {
        // The picture is stored before home is launched, so the picker answer below can point at
        // it.
        addImage("photo.png", picture, 1_000_000L);
        MainActivityFragment home = launch();
        home.findViewById(R.id.magicEffectLayout_iv).performClick();
        Magic_MainActivity magic = open(shadowOf(home).getNextStartedActivity());
        // The request kept here is what receiveResult needs, so the host's result handler sees its
        // own request; the assertion then checks that what was started is a chooser.
        Intent request = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(magic).getNextStartedActivity().getAction());
        // Answers the picker with galleryUri(1) and the given result code.
        shadowOf(magic).receiveResult(request, result, new Intent().setData(galleryUri(1)));
        // frames(magic, 2) runs before returning, so callers see the host after it has handled the
        // answer.
        frames(magic, 2);
        return magic;
    }

    /** Opens the host, then the effect at the position of the first (RGB) screen's effect strip. */
    static Magic_MainActivity openEffect(Bitmap picture, int position) throws Exception {
        Magic_MainActivity magic = openMagic(picture);
        // The effect button brings up the effect strip; the frames let it lay out before pick
        // looks for its children.
        magic.findViewById(R.id.effect_btn).performClick();
        frames(magic, 2);
        // Positions go RGB 0, pixelate 1, perspective 2, glitch 3, mirror 4, light painting 5,
        // fireworks 6, as the tests use them.
        pick(magic.findViewById(R.id.listviewEffect), position);
        return magic;
    }

    /** Scrolls a horizontal list to the item at the position and taps it. */
    static void pick(AdapterView<?> list, int position) {
        // An AdapterView only has children for visible positions, so the item is scrolled into
        // view first; without this, getChildAt could return null for a far item.
        list.setSelection(position);
        frames((Activity) list.getContext(), 2);
        // Children are counted from the first visible position, e.g. position 25 with 20 first
        // visible is child 5.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick calls the list's item click listener as a tap would, with the adapter's
        // id for that position.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        frames((Activity) list.getContext(), 2);
    }

    /**
     * Polls every 20 ms, running idle() between polls so posted work can run, and fails after 3000
     * tries, about a minute of sleeping. A condition that is already true returns at once.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            Thread.sleep(20);
            idle();
        }
    }

    /** The same colour give or take rounding. */
    static void assertNear(int expected, int actual) {
        // Each byte is compared on its own: shift 0 is blue, 8 green, 16 red, 24 alpha, each
        // allowed to be 2 off. For example, 0xff7f3c10 and 0xff803e0f pass, but 0xff7f3c10 and
        // 0xff7f4010 fail on green (0x3c to 0x40 is 4).
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(message, expected >>> shift & 0xff, actual >>> shift & 0xff, 2);
        }
    }

    /** How much redder than blue a sparkle stroke across the point is (its core glows white). */
    static int redOverBlue(Bitmap layer, int x, int y) {
        // Sums column x over the 51 rows from y-25 to y+25, so both ends must lie inside the
        // layer. Each pixel adds red minus blue scaled by its alpha, so transparent pixels add
        // nothing: opaque (255,165,0) adds 255, and at alpha 128 it adds 128.
        int sum = 0;
        for (int i = y - 25; i <= y + 25; i++) {
            int c = layer.getPixel(x, i);
            sum += (Color.red(c) - Color.blue(c)) * Color.alpha(c) / 255;
        }
        return sum;
    }

    /**
     * Only the most recent dialog counts; true when none was shown or it is no longer showing.
     */
    static boolean noDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    /**
     * The view must hold a BitmapDrawable; any other drawable throws ClassCastException.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** What the view shows on the screen. */
    static Bitmap render(View view) {
        // The frame comes first so pending changes are handled before drawing. A view not laid out
        // has a width or height of 0, which createBitmap rejects.
        frames((Activity) view.getContext(), 1);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One event with a pointer for each (x, y) pair, ids 0, 1 and so on in order, sent straight to
     * the view in its own coordinates; an odd last value is dropped by the count. For pointer down
     * and up, the caller puts the pointer index into the action, as the fireworks test does.
     */
    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time and event time are both the current uptime. The trailing arguments are meta
        // state 0, button state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags
        // 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event has been handled when dispatchTouchEvent returns, so it goes back to the pool.
        event.recycle();
    }

    /** One finger down at the first point, through the others, up at the last. */
    static void drag(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Pairs are sent in order: the first is DOWN, the last is UP and any between are MOVE,
            // e.g. (20,40, 60,40, 200,40) gives DOWN, MOVE, UP. With one pair, DOWN wins and no UP
            // is sent. A repeated last point lands a MOVE there before the UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, action, xy[i], xy[i + 1]);
        }
    }

    /** Slides a seek bar's thumb to the fraction of its track and lets go. */
    static void slide(Activity activity, int bar, float fraction) {
        View view = activity.findViewById(bar);
        // The fraction is taken of the track between the paddings. For example, width 300 with 20
        // padding on each side and 0.5 gives 20 + 0.5 * 260 = 150; 0 and 1 give the track's two
        // ends.
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        // Press, move and release at one point, 1 px below the bar's top.
        drag(view, x, 1, x, 1, x, 1);
        frames(activity, 1);
    }

    /**
     * One frame after each click lets later buttons see what earlier ones set up, as with crop,
     * square, then done. An id not on screen gives a NullPointerException.
     */
    static void tap(Activity activity, int... buttons) {
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            frames(activity, 1);
        }
    }

    /** Taps apply and returns the saved picture that the final screen is opened with. */
    static Bitmap apply(Activity magic) throws Exception {
        // The final screen may start after the click returns, so until() polls for it. The
        // one-element array lets the lambda keep the intent it found. decodeFile gives null if the
        // FILE_NAME path holds no readable picture.
        tap(magic, R.id.apply_btn);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(magic).getNextStartedActivity()) != null);
        assertEquals(FinalSaveActivity.class.getName(), started[0].getComponent().getClassName());
        return BitmapFactory.decodeFile(started[0].getStringExtra("FILE_NAME"));
    }

    @Test
    public void theHostFitsATallPhotoToThePictureAreaAndClosesWhenNothingIsPicked() throws Exception {
        Bitmap shown = shown(openMagic(Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888)).findViewById(R.id.imageViewRGB));
        // the 470 px screen less the effect screens' bars (200) and the status bar (24), same proportions
        assertEquals(246, shown.getHeight());
        // 246 * 90 / 120 = 184.5, shown as 185.
        assertEquals(185, shown.getWidth());
        // With no picture picked, the host finishes.
        assertTrue(openMagic(plain(Color.RED), Activity.RESULT_CANCELED).isFinishing());
    }

    @Test
    public void rgbCurvesChangeTheirChannelResetRestoresTheChannelAndABShowsTheOriginal() throws Exception {
        // Grey 100 in every channel, so each curve's change shows on its own channel.
        Magic_MainActivity magic = openMagic(plain(Color.rgb(100, 100, 100)));
        ImageView image = magic.findViewById(R.id.imageViewRGB);
        // each curve's middle point dragged up brightens its channel, down darkens it
        drag(magic.findViewById(R.id.drawcurve_red), 100, 80, 100, 60, 100, 30, 100, 30);
        // Red's curve is the one showing at the start; green and blue are reached through their
        // buttons.
        tap(magic, R.id.green_button);
        drag(magic.findViewById(R.id.drawcurve_green), 100, 80, 100, 100, 100, 130, 100, 130);
        tap(magic, R.id.blue_button);
        drag(magic.findViewById(R.id.drawcurve_blue), 100, 80, 100, 60, 100, 30, 100, 30);
        // Red and blue were pulled up and green down, so the grey pixel ends with red and blue
        // above 120 and green below 80.
        int edited = shown(image).getPixel(10, 10);
        assertTrue(Integer.toHexString(edited), Color.red(edited) > 120 && Color.green(edited) < 80 && Color.blue(edited) > 120);

        View ab = magic.findViewById(R.id.rgbAorB);
        // While the A/B view is held, the unedited photo shows; on release, the edit comes back.
        touch(ab, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(Color.rgb(100, 100, 100), shown(image).getPixel(10, 10));
        touch(ab, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(edited, shown(image).getPixel(10, 10));

        // Reset acts on blue, the channel picked last, so red and green keep their edit and blue
        // returns to 100.
        tap(magic, R.id.reset_btn);
        int reset = Color.rgb(Color.red(edited), Color.green(edited), 100);
        assertEquals(reset, shown(image).getPixel(10, 10));

        Bitmap saved = apply(magic);
        assertEquals(reset, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void pixelateSizeSliderEraserAndSquareCrop() throws Exception {
        Magic_MainActivity magic = openEffect(gradient(), 1);
        // At the full slider the blocks are 40 px, so (0,0) and (39,39) share a block and column
        // 40 starts the next one; the gradient makes neighbouring blocks differ.
        slide(magic, R.id.seekPixelSize, 1f);
        Bitmap pixelated = shown(PixelEditFragment.pixelatedImage);
        assertEquals("blocks of 3 + 37 pixels", pixelated.getPixel(0, 0), pixelated.getPixel(39, 39));
        assertNotEquals(pixelated.getPixel(39, 0), pixelated.getPixel(40, 0));

        // crop mode left by another button keeps the pixelated image
        tap(magic, R.id.crop_btn, R.id.eraser_btn);
        drag(PixelEditFragment.drawView, 20, 100, 100, 100, 200, 100, 300, 100, 300, 100);
        Bitmap saved = apply(magic);
        // The saved picture is read at the view's y plus drawView's top, with x as it is.
        int top = PixelEditFragment.drawView.getTop();
        // Columns 85 and 115 both lie in the block from 80 to 119, so they match where the picture
        // is pixelated and differ only where the eraser lets the gradient through. Row 60 is
        // outside the stroke.
        assertNotEquals("the stroke shows the photo", saved.getPixel(85, top + 100), saved.getPixel(115, top + 100));
        assertEquals("elsewhere it stays pixelated", saved.getPixel(85, top + 60), saved.getPixel(115, top + 60));

        // A square crop of the 320x240 photo keeps 240x240.
        tap(magic, R.id.crop_btn, R.id.squarre, R.id.done_btn);
        saved = apply(magic);
        assertEquals("the square crop of the 320x240 photo", 240, saved.getWidth());
        // After the crop, rows are read from pixelatedImage's top and columns from 0, and a block
        // still spans 40 px.
        top = PixelEditFragment.pixelatedImage.getTop();
        assertEquals("blocks of 40 still", saved.getPixel(0, top), saved.getPixel(39, top + 39));
        assertNotEquals(saved.getPixel(39, top), saved.getPixel(40, top));
    }

    @Test
    public void perspectiveVerticalAndHorizontalSlidersTiltThePhoto() throws Exception {
        Magic_MainActivity magic = openEffect(gradient(), 2);
        // verti selects the vertical tilt, whose bar is then set to its full end.
        tap(magic, R.id.verti);
        slide(magic, R.id.seekBarV, 1f);
        Bitmap saved = apply(magic);
        // hinged at the top, the photo's lower edge comes forward past the photo's frame
        assertEquals(0, Color.alpha(saved.getPixel(312, 6)));
        assertEquals(255, Color.alpha(saved.getPixel(312, 264)));

        tap(magic, R.id.horiz);
        // The horizontal bar goes to its other end, 0.
        slide(magic, R.id.seekBarH, 0f);
        saved = apply(magic);
        // hinged at the left, the right edge comes forward
        assertEquals(0, Color.alpha(saved.getPixel(8, 6)));
        assertEquals(255, Color.alpha(saved.getPixel(312, 6)));
    }

    @Test
    public void glitchEachShapeStampsAGlitchWithTheAlphaAndUndoAndResetRemoveThem() throws Exception {
        // black left half, white right half: the glitch pulls red from the left, blue from the right
        Bitmap picture = plain(Color.WHITE);
        // A default Paint draws black, so columns 0 to 59, the left half, become black.
        new Canvas(picture).drawRect(0, 0, 60, 90, new android.graphics.Paint());
        Magic_MainActivity magic = openEffect(picture, 3);
        RecyclerView shapes = magic.findViewById(R.id.rv_stickers);
        View canvas = magic.findViewById(R.id.signature_canvas);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        // Fourteen shapes: each is scrolled into view so its view holder exists, clicked, stamped
        // with a tap at the centre, checked 4 px to the right and undone.
        for (int i = 0; i < 14; i++) {
            shapes.scrollToPosition(i);
            frames(magic, 1);
            shapes.findViewHolderForAdapterPosition(i).itemView.performClick();
            drag(canvas, x, y, x, y);
            assertTrue("shape " + i, Color.red(render(canvas).getPixel((int) x + 4, (int) y)) < 200);
            tap(magic, R.id.undo_btn);
            assertEquals("undone " + i, Color.WHITE, render(canvas).getPixel((int) x + 4, (int) y));
        }
        // One more stamp with the last shape, at the starting alpha of 150. A red of 0, as in
        // cyan, drawn at 150 over white leaves red 255 * (255 - 150) / 255 = 105, within 3.
        drag(canvas, x, y, x, y);
        assertEquals("alpha 150", 255 - 150, Color.red(render(canvas).getPixel((int) x + 4, (int) y)), 3);
        // At full alpha the saved pixel is pure cyan.
        slide(magic, R.id.sb_alpha, 1f);
        Bitmap saved = apply(magic);
        assertEquals(Color.CYAN, saved.getPixel((int) x + 4, (int) y));

        // Reset clears all stamps; an undo after that has nothing to take back and closes the
        // screen.
        tap(magic, R.id.reset_btn);
        assertEquals(Color.WHITE, render(canvas).getPixel((int) x + 4, (int) y));
        tap(magic, R.id.undo_btn);
        assertTrue("undo with nothing left leaves", magic.isFinishing());
    }

    @Test
    public void mirrorModesMirrorTheMiddleHalfAndDraggingMovesIt() throws Exception {
        Magic_MainActivity magic = openEffect(gradient(), 4);
        View mirror = magic.findViewById(R.id.imageViewMirror);
        int w = mirror.getWidth(), h = mirror.getHeight();
        // Column w-6 mirrors column 5, since w - 1 - 5 = w - 6. Red grows to the right, so
        // comparing red near the edge and near the middle tells which pane is kept.
        Bitmap left = render(mirror);
        assertNear(left.getPixel(5, 50), left.getPixel(w - 6, 50));
        assertTrue("the photo's middle half, left pane as is", Color.red(left.getPixel(5, 50)) < Color.red(left.getPixel(w / 2 - 5, 50)));
        tap(magic, R.id.Mirror2);
        Bitmap right = render(mirror);
        assertNear(right.getPixel(5, 50), right.getPixel(w - 6, 50));
        assertTrue("right pane as is", Color.red(right.getPixel(5, 50)) > Color.red(right.getPixel(w / 2 - 5, 50)));
        // The vertical modes compare rows 5 and h-6 instead, using green, which grows downward.
        tap(magic, R.id.Mirror3);
        Bitmap top = render(mirror);
        assertNear(top.getPixel(50, 5), top.getPixel(50, h - 6));
        assertTrue("bottom pane as is", Color.green(top.getPixel(50, 5)) > Color.green(top.getPixel(50, h / 2 - 5)));
        tap(magic, R.id.Mirror4);
        Bitmap bottom = render(mirror);
        assertNear(bottom.getPixel(50, 5), bottom.getPixel(50, h - 6));
        assertTrue("top pane as is", Color.green(bottom.getPixel(50, 5)) < Color.green(bottom.getPixel(50, h / 2 - 5)));

        // Dragging up by 60 px moves the photo within the view, so the top row shows rows further
        // down, with green at least 20 higher.
        drag(mirror, 100, 100, 100, 90, 100, 40, 100, 40);
        Bitmap dragged = render(mirror);
        assertTrue("dragging up shows rows further down", Color.green(dragged.getPixel(50, 5)) > Color.green(bottom.getPixel(50, 5)) + 20);
        Bitmap saved = apply(magic);
        // The saved picture matches the view at the same point.
        assertEquals(dragged.getPixel(50, 5), saved.getPixel(50, 5));
    }

    @Test
    public void lightPaintingLeavesSparklesInTheColourAndSizeAndErasesBrightensResetsAndCrops() throws Exception {
        Magic_MainActivity magic = openEffect(plain(Color.rgb(40, 40, 40)), 5);
        // Waits for any dialog the effect shows on opening to close before drawing.
        idle();
        until(MagicTest::noDialog);
        SparklerView layer = MagicEffectsFragment.drawView;
        drag(layer, 20, 40, 60, 40, 120, 40, 200, 40, 200, 40);
        // Over 51 rows, a sum above 1000 means red beats blue by about 20 per pixel on average.
        assertTrue("orange, the colour set at the start", redOverBlue(render(layer), 110, 40) > 1000);

        tap(magic, R.id.color_btn);
        // Colour 25 gives blue, as the next checks show; only later strokes take it.
        pick(magic.findViewById(R.id.colorSelector), 25);
        until(MagicTest::noDialog);
        drag(layer, 20, 100, 60, 100, 120, 100, 200, 100, 200, 100);
        Bitmap shown = render(layer);
        assertTrue("blue", redOverBlue(shown, 110, 100) < -1000);
        assertTrue("the earlier stroke keeps its colour", redOverBlue(shown, 110, 40) > 1000);

        tap(magic, R.id.draw_btn);
        slide(magic, R.id.seekSize, 0f);
        drag(layer, 20, 150, 60, 150, 120, 150, 200, 150, 200, 150);
        // 20 px below a size-10 stroke at y 150, alpha stays under 40.
        assertTrue("size 10", Color.alpha(render(layer).getPixel(110, 170)) < 40);
        slide(magic, R.id.seekSize, 1f);
        drag(layer, 20, 210, 60, 210, 120, 210, 200, 210, 200, 210);
        // 30 px above a size-100 stroke at y 210, alpha is over 100.
        assertTrue("size 100", Color.alpha(render(layer).getPixel(110, 180)) > 100);

        tap(magic, R.id.eraser_btn);
        // A vertical eraser stroke through x 110 from y 80 to 120 clears (110, 100) on the blue
        // stroke.
        drag(layer, 110, 80, 110, 90, 110, 110, 110, 120, 110, 120);
        assertEquals(0, Color.alpha(render(layer).getPixel(110, 100)));

        tap(magic, R.id.brightness_btn);
        slide(magic, R.id.brightnessSeek, 1f);
        // Full brightness lifts grey 40 to 150; the photo is read from its own view, at a point
        // away from the strokes.
        assertEquals(Color.rgb(150, 150, 150), render(MagicEffectsFragment.imageView).getPixel(300, 10));

        tap(magic, R.id.reset_btn);
        // Reset clears the orange stroke.
        assertEquals(0, Color.alpha(render(layer).getPixel(110, 40)));

        // OriginalText after square selects the photo's own ratio, so the full 320 px width is
        // kept.
        tap(magic, R.id.crop_btn, R.id.squarre, R.id.OriginalText, R.id.done_btn);
        assertEquals("the original ratio frees the crop", 320, apply(magic).getWidth());
        tap(magic, R.id.crop_btn, R.id.squarre, R.id.done_btn);
        Bitmap saved = apply(magic);
        assertEquals("the square crop alone", 240, saved.getWidth());
        // Column 0 of the square crop is opaque photo.
        assertEquals(255, Color.alpha(saved.getPixel(0, 120)));
    }

    @Test
    public void fireworksAreAddedMovedScaledRotatedTintedFadedDeletedAndThePhotoCropped() throws Exception {
        Magic_MainActivity magic = openEffect(plain(Color.rgb(40, 40, 40)), 6);
        tap(magic, R.id.firework_btn);
        pick(magic.findViewById(R.id.fireListView), 0);
        FireworkView stickers = FireworkFragment.fireworkView;
        Bitmap shown = render(stickers);
        // The ring's middle is empty, and (240, 120), 80 px right of centre, lies on its opaque
        // band.
        assertEquals("a 200 px ring at the centre", 0, Color.alpha(shown.getPixel(160, 120)));
        assertEquals(255, Color.alpha(shown.getPixel(240, 120)));

        // Dragging from a point on the band moves the sticker 40 px left, so the band is now at
        // 200 and no longer at 240.
        drag(stickers, 240, 120, 220, 120, 200, 120, 200, 120);
        shown = render(stickers);
        assertEquals(255, Color.alpha(shown.getPixel(200, 120)));
        assertEquals(0, Color.alpha(shown.getPixel(240, 120)));

        touch(stickers, MotionEvent.ACTION_DOWN, 90, 120);
        // The second finger's index, 1, goes into the action's pointer-index bits.
        touch(stickers, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 90, 120, 150, 120);
        // The fingers start 60 apart and spread to 90, giving 90 / 60 = 1.5. The next move turns
        // them to a vertical pair still 90 apart, which rotates by a quarter turn without scaling
        // further.
        touch(stickers, MotionEvent.ACTION_MOVE, 75, 120, 165, 120);
        touch(stickers, MotionEvent.ACTION_MOVE, 120, 75, 120, 165);
        touch(stickers, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 120, 75, 120, 165);
        touch(stickers, MotionEvent.ACTION_UP, 120, 75);
        assertEquals(1.5f, stickers.items.get(0).getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, stickers.items.get(0).getRotation(), 0.01);
        // After the drag the centre is at (120, 120), with the band 80 px out. Scaled by 1.5, the
        // band lies 120 px out, back at (240, 120).
        assertEquals("the ring scaled by 1.5", 255, Color.alpha(render(stickers).getPixel(240, 120)));

        tap(magic, R.id.color_btn);
        pick(magic.findViewById(R.id.colorSelector), 25);
        int tinted = render(stickers).getPixel(240, 120);
        assertTrue(Integer.toHexString(tinted), Color.blue(tinted) > Color.red(tinted) + 100);
        tap(magic, R.id.opacity_btn);
        // Opacity at its low end leaves alpha about 50, not 0, and the blue tint stays.
        slide(magic, R.id.opacitySeek, 0f);
        int faded = render(stickers).getPixel(240, 120);
        assertEquals(50, Color.alpha(faded), 2);
        assertTrue(Integer.toHexString(faded), Color.blue(faded) > Color.red(faded) + 100);
        tap(magic, R.id.delete_btn);
        assertEquals(0, Color.alpha(render(stickers).getPixel(240, 120)));

        tap(magic, R.id.crop_btn, R.id.squarre, R.id.done_btn);
        assertEquals(240, apply(magic).getWidth());
    }

    /**
     * Each effect's save (RGB, pixelate, perspective, glitch, mirror, light painting, fireworks):
     * a picture that cannot be written opens no final screen, and the screen re-created while
     * the picture is saved opens none either.
     */
    @Test
    public void eachEffectOpensNoFinalScreenWhenItsSaveFailsOrItsScreenIsRecreatedWhileSaving() throws Exception {
        // One screen per position, 0 to 6.
        for (int position = 0; position < 7; position++) {
            Magic_MainActivity magic = openEffect(gradient(), position);
            idle();
            until(MagicTest::noDialog);
            File folder = new File(Environment.getExternalStorageDirectory(), magic.getString(R.string.app_name));
            File temp = new File(folder, "Temp");
            // Clearing leftovers from earlier positions lets createNewFile succeed. An empty file
            // in place of the app's folder makes writing under it fail.
            deleteAll(folder);
            assertTrue(folder.createNewFile());
            tap(magic, R.id.apply_btn);
            // Once any dialog is gone, no final screen may have been started.
            until(MagicTest::noDialog);
            assertNull("effect " + position, shadowOf(magic).getNextStartedActivity());

            // Removing the file lets the next save write again.
            assertTrue(folder.delete());
            // the screen is re-created (a rotation) while the picture is written
            magic.recreate();
            magic.findViewById(R.id.apply_btn).performClick();
            // Checks every 5 ms, up to 3000 tries, until a file in Temp decodes as a picture.
            for (int i = 0; temp.list() == null || temp.list().length == 0
                    || BitmapFactory.decodeFile(temp.listFiles()[0].getPath()) == null; i++) {
                assertTrue("timed out", i < 3000);
                Thread.sleep(5);
            }
            // A short wait and idle() let work posted after the write run.
            Thread.sleep(50);
            idle();
            // recreate() destroyed the instance the test still holds, and that instance must start
            // nothing.
            assertTrue(magic.isDestroyed());
            assertNull("effect " + position + " re-created", shadowOf(magic).getNextStartedActivity());
            ShadowDialog.reset(); // the destroyed screen's dialog went with its window
        }
    }

    /**
     * Children are deleted before the folder itself, since File.delete removes only empty folders.
     * listFiles is null for a plain file or a missing path, so the loop is skipped, and failed
     * deletes are ignored.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
