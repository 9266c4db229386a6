package net.nornefen.beautyb621c.splasheffects_module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.Device;
import net.nornefen.beautyb621c.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static net.nornefen.beautyb621c.pip_module.PipTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Splash effect, from home's Splash button. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void standIns() throws Exception {
        host.AppHost.startStandIns();
    }

    /** Opens the splash screen on a 240x160 photo of one colour. */
    static SplashEffectActivity open(int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        Device.addImage("photo.png", photo, 1_000_000L);
        SplashEffectActivity splash = Device.open(Device.importThrough(Device.launch(), R.id.splashEffectLayout_iv, Device.galleryUri(1)));
        Device.frames(splash, 5);
        return splash;
    }

    /** The point (x, y) of view v, in the main layout's picture. */
    static int[] at(Activity a, View v, float x, float y) {
        View main = a.findViewById(R.id.main_layout);
        float s = a.findViewById(R.id.ly_content).getScaleX();
        int[] m = new int[2], p = new int[2];
        main.getLocationInWindow(m);
        v.getLocationInWindow(p);
        return new int[]{(int) (p[0] - m[0] + x * s), (int) (p[1] - m[1] + y * s)};
    }

    /** The pixel at (fx, fy) of the shape's square (fractions; the square is centred, half the image's height). */
    static int inShape(Activity a, Bitmap picture, float fx, float fy) {
        View effect = ((ViewGroup) a.findViewById(R.id.ly_content)).getChildAt(0);
        float w = effect.getWidth(), h = effect.getHeight(), side = Math.min(w, h) / 2;
        int[] p = at(a, effect, (w - side) / 2 + side * fx, (h - side) / 2 + side * fy);
        return picture.getPixel(p[0], p[1]);
    }

    static int inShape(Activity a, float fx, float fy) {
        return inShape(a, shot(a.findViewById(R.id.main_layout)), fx, fy);
    }

    /** The pixel at (x, y) of the brush view, as the main layout shows it. */
    static int onBrush(Activity a, float x, float y) {
        int[] p = at(a, a.findViewById(R.id.creSplashImageView), x, y);
        return shot(a.findViewById(R.id.main_layout)).getPixel(p[0], p[1]);
    }

    /** The colour, give or take what the JPEG the screen keeps its picture in changes. */
    static void assertColour(String what, int expected, int actual) {
        assertTrue(what + ": " + Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 10
                && Math.abs(Color.green(expected) - Color.green(actual)) < 10 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 10);
    }

    static void assertGrey(String what, int actual) {
        assertTrue(what + ": " + Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.green(actual)) < 6
                && Math.abs(Color.green(actual) - Color.blue(actual)) < 6 && Color.alpha(actual) == 255);
    }

    static void pickFromList(Activity a, int position) {
        AdapterView<?> list = a.findViewById(R.id.lvItems);
        Device.frames(a, 2);
        list.performItemClick(list.getChildAt(position), position, position);
        Device.frames(a, 2);
    }

    /** A finger stroke across the brush view along y, drawn on screen as it moves. */
    static void stroke(Activity a, float x0, float x1, float y) {
        View v = a.findViewById(R.id.creSplashImageView);
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y));
            Device.frames(a, 1);
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y));
        Device.frames(a, 1);
    }

    @Test
    public void aShapeKeepsColourInsideAndGreyOutsideAndAnotherReplacesIt() throws Exception {
        SplashEffectActivity splash = open(Color.RED);
        tap(splash, R.id.shape2); // a square
        assertColour("inside", Color.RED, inShape(splash, .2f, .9f));
        assertGrey("outside", inShape(splash, -.5f, .5f));
        assertEquals(R.drawable.splash_s_02, shadowOf(((ImageView) splash.findViewById(R.id.shape2)).getDrawable()).getCreatedFromResId());

        tap(splash, R.id.shape5); // a triangle, point up
        assertGrey("below the triangle", inShape(splash, .2f, .9f));
        assertColour("its top", Color.RED, inShape(splash, .5f, .3f));
        assertEquals(R.drawable.splash02, shadowOf(((ImageView) splash.findViewById(R.id.shape2)).getDrawable()).getCreatedFromResId());

        tap(splash, R.id.text);
        assertEquals(10, ((AdapterView<?>) splash.findViewById(R.id.lvItems)).getAdapter().getCount());
        pickFromList(splash, 1); // the digit 1: a stem
        assertColour("the stem", Color.RED, inShape(splash, .5f, .5f));
        assertGrey("beside it", inShape(splash, .25f, .5f));
        tap(splash, R.id.changer);
        assertEquals(26, ((AdapterView<?>) splash.findViewById(R.id.lvItems)).getAdapter().getCount());
        pickFromList(splash, 0); // the letter A: two legs
        assertColour("a leg", Color.RED, inShape(splash, .25f, .75f));
        assertGrey("between the legs", inShape(splash, .5f, .75f));
    }

    @Test
    public void theBrushBringsColourBackTheEraserGreysItAndRedrawRestores() throws Exception {
        SplashEffectActivity splash = open(Color.RED);
        tap(splash, R.id.ly_ori);
        assertGrey("brush mode starts grey", onBrush(splash, 160, 160));
        stroke(splash, 60, 260, 160);
        assertColour("brushed", Color.RED, onBrush(splash, 160, 160));
        assertGrey("beside the stroke", onBrush(splash, 160, 100));
        drag(splash.findViewById(R.id.creSplashImageView), 60, 220, 260, 220); // all before the next frame
        assertColour("a quick stroke", Color.RED, onBrush(splash, 160, 220));

        tap(splash, R.id.eraser_btn);
        stroke(splash, 60, 160, 160);
        assertGrey("erased", onBrush(splash, 100, 160));
        assertColour("not erased", Color.RED, onBrush(splash, 220, 160));

        tap(splash, R.id.redraw_btn);
        stroke(splash, 90, 130, 160);
        assertColour("redrawn", Color.RED, onBrush(splash, 110, 160));
    }

    @Test
    public void theImageEditedInTheEditorComesBackIntoTheSplash() throws Exception {
        SplashEffectActivity splash = open(Color.RED);
        tap(splash, R.id.shape2);
        tap(splash, R.id.filter);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ChangeActivityOther.class.getName(), request.getComponent().getClassName());
        assertColour("the editor gets the photo", Color.RED, BitmapStore.sourceBitmap.getPixel(120, 80));
        Bitmap edited = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888); // turned a quarter in the editor
        edited.eraseColor(Color.BLUE);
        BitmapStore.previewBitmap = edited; // as ChangeActivityOther leaves it with RESULT_OK
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, null);
        Device.waitFor(() -> {
            Device.frames(splash, 1);
            return Color.blue(inShape(splash, .5f, .5f)) > 240;
        });
        assertGrey("outside", inShape(splash, -.5f, .5f));
        View effect = ((ViewGroup) splash.findViewById(R.id.ly_content)).getChildAt(0);
        assertEquals("shown upright", 1.5f, (float) effect.getHeight() / effect.getWidth(), .01f);
        tap(splash, R.id.filter);
        assertColour("the editor gets the edited photo", Color.BLUE, BitmapStore.sourceBitmap.getPixel(80, 120));

        tap(splash, R.id.ly_ori);
        stroke(splash, 60, 260, 160);
        assertColour("brush mode keeps the edit", Color.BLUE, onBrush(splash, 160, 160));
    }

    @Test
    public void theBorderSliderShrinksThePictureOnABlackOrWhiteBackground() throws Exception {
        SplashEffectActivity splash = open(Color.RED);
        View main = splash.findViewById(R.id.main_layout);
        int y = main.getHeight() / 2;
        assertGrey("the picture reaches the side", shot(main).getPixel(12, y));
        tap(splash, R.id.border);
        slide(splash, R.id.seekBar_Border);
        assertEquals(0.67f, splash.findViewById(R.id.ly_content).getScaleX(), 0.001f);
        assertEquals(Color.BLACK, shot(main).getPixel(12, y));
        tap(splash, R.id.iv_white);
        assertEquals(Color.WHITE, shot(main).getPixel(12, y));
        tap(splash, R.id.iv_black);
        assertEquals(Color.BLACK, shot(main).getPixel(12, y));
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensTheFinalScreen() throws Exception {
        SplashEffectActivity splash = open(Color.GREEN);
        tap(splash, R.id.shape2);
        tap(splash, R.id.border);
        tap(splash, R.id.iv_white);
        slide(splash, R.id.seekBar_Border);
        Bitmap saved = save(splash, R.id.save_btn);
        assertColour("inside the shape", Color.GREEN, inShape(splash, saved, .5f, .5f));
        assertGrey("outside it", inShape(splash, saved, -.5f, .5f));
        assertEquals("the border", Color.WHITE, saved.getPixel(12, saved.getHeight() / 2));
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotCalledSavedNorShown() throws Exception {
        SplashEffectActivity splash = open(Color.GREEN);
        File folder = new File(Environment.getExternalStorageDirectory(), splash.getString(R.string.app_name));
        assertTrue(folder.mkdirs() && new File(folder, "Temp").createNewFile()); // a file where the save folder goes
        tap(splash, R.id.save_btn);
        Device.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
