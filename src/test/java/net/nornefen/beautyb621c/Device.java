package net.nornefen.beautyb621c;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the device: puts pictures in the gallery, starts the app, taps, waits. */
public class Device {

    /** Writes a picture into the gallery and returns its file. */
    public static File addImage(String name, Bitmap bitmap, long modified) throws Exception {
        File file = new File(MediaStoreProvider.folder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only after the stream is closed, because writing the file stamps it with the current
        // time. The gallery's order depends on this value.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Writes a 120x90 picture filled with one colour.
     */
    public static File addImage(String name, int color, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return addImage(name, bitmap, modified);
    }

    /** The content Uri of the gallery's n-th picture, oldest first, from 1. */
    public static Uri galleryUri(int n) {
        // The id is n itself. It matches a picture only while the gallery numbers its rows from 1,
        // oldest first.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
    }

    public static void idle() {
        // Advances the paused main looper by 600 ms of its clock and runs everything posted or
        // delayed within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the main looper and background work run until the condition holds (at most 15 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms make the 15 s limit. The real sleep lets background threads
        // progress, and the looper then advances by the same 20 ms.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more so that a condition that turns true in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Draws frames of the activity's window, as the screen would while animations run. */
    public static void frames(Activity activity, int count) {
        // One 320x480 canvas is reused for every frame. Only the drawing matters, not the pixels
        // left on it.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < count; frame++) {
            // 16 ms per frame is about 60 frames a second, so 60 frames cover about one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(screen);
        }
    }

    public static MainActivityFragment launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static MainActivityFragment launch(Intent intent) {
        // setup() takes the screen through create, start and resume before it is returned.
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Shows home's tool page 0 (Edit, Magic, Collage, PIP, Splash, Frame) or 1 (Sticker, Insta, Magazine). */
    public static void toolPage(Activity home, int page) {
        ((ViewPager) home.findViewById(R.id.pagerToolA)).setCurrentItem(page);
        idle();
    }

    /**
     * Taps a home tool button, picks the picture from the gallery in the import dialog and returns
     * the intent of the screen that opens (null if none).
     */
    public static Intent importThrough(Activity home, int button, Uri picked) {
        home.findViewById(button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.galley).performClick();
        // The gallery tap must have asked for a result through a chooser; that request is answered
        // below.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        shadowOf(home).getNextStartedActivity(); // the chooser, also listed among the started screens
        // The picked Uri comes back as the data of an OK result, as a picker would return it.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // Null when the pick opened nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen that an intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent) {
        return Device.<T>openScreen(intent).get();
    }

    /** Opens the screen that an intent names and returns its controller. */
    public static <T extends Activity> ActivityController<T> openScreen(Intent intent) {
        try {
            // The intent must name a component; getComponent() returns null for an implicit one.
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
