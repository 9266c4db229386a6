/*
 * Drives the home screen through Robolectric the way a user would, with Device's helpers filling
 * the gallery, launching the activity, tapping and letting the main looper run. The tests check
 * the gallery preview and its bitmap background, the two tool pages and their dots, and the
 * drawer. They also check which screen each tool button starts, the import dialog's gallery pick
 * and the unread-message badge. The rest cover a shared image, and picks that are cancelled,
 * cannot be decoded, or finish after the activity is recreated. Every test starts from
 * AppHost.startStandIns, which the @Before method runs.
 */
package net.nornefen.beautyb621c;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.collage.StickerActivity;
import net.nornefen.beautyb621c.frame_module.FrameActivity;
import net.nornefen.beautyb621c.magicEffectsNew.tools.Magic_MainActivity;
import net.nornefen.beautyb621c.magzine_module.MagzineActivity;
import net.nornefen.beautyb621c.overlay_fx.OverlayFx;
import net.nornefen.beautyb621c.pip_module.PIPActivity;
import net.nornefen.beautyb621c.splasheffects_module.SplashEffectActivity;
import net.nornefen.beautyb621c.utils.MessageCountStore;
import net.nornefen.beautyb621c.utils.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import host.AppHost;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit calls this before every test in the class, so each test gets AppHost.startStandIns
     * again.
     */
    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Reads the centre pixel of the bitmap the view shows, so a solid test picture gives back its
     * fill colour: a 120x90 picture is sampled at (60, 45). Any drawable that is not a
     * BitmapDrawable, such as a resource icon, throws ClassCastException.
     */
    static int shownColor(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void homeShowsTheGalleryNewestFirstOverItsBlurAndTapsThroughIt() throws Exception {
        // The two pictures differ only in colour and modification time, so the colour shown tells
        // which one home chose: blue, the later one, must come first.
        addImage("old.png", Color.RED, 1_000_000L);
        addImage("new.png", Color.BLUE, 2_000_000L);
        MainActivityFragment activity = launch();
        ImageView doge = activity.findViewById(R.id.imgDoge);
        assertEquals(Color.BLUE, shownColor(doge));
        // The base layout's background must be a bitmap built from the picture, not a plain
        // colour.
        assertTrue(activity.findViewById(R.id.baselayout).getBackground() instanceof BitmapDrawable);

        // Each tap steps to the next older picture; with two pictures the second tap wraps back to
        // the newest.
        doge.performClick();
        assertEquals(Color.RED, shownColor(doge));
        doge.performClick();
        assertEquals("past the last image the first comes back", Color.BLUE, shownColor(doge));
    }

    @Test
    public void homeWithAnEmptyGalleryShowsTheLauncherIcon() {
        ImageView doge = launch().findViewById(R.id.imgDoge);
        // getCreatedFromResId tells which resource Robolectric loaded a drawable from, so this
        // proves the fallback is ic_launcher.
        assertEquals(R.drawable.ic_launcher, shadowOf(doge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pagerSwapsToolPagesAndTheDotsFollow() {
        MainActivityFragment activity = launch();
        ViewPager pager = activity.findViewById(R.id.pagerToolA);
        assertNotNull(activity.findViewById(R.id.editLayout_iv));
        // idle lets the page change and its listeners run before the page 1 button and the dots
        // are checked.
        pager.setCurrentItem(1);
        idle();
        assertNotNull(activity.findViewById(R.id.stickerLayout_iv));
        ImageView dot1 = activity.findViewById(R.id.miniCircle1), dot2 = activity.findViewById(R.id.miniCircle2);
        // The dots follow the current page: the shown page's dot uses dot_fill and the other uses
        // dot_empty.
        assertEquals(R.drawable.dot_empty, shadowOf(dot1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_fill, shadowOf(dot2.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0);
        idle();
        assertEquals(R.drawable.dot_fill, shadowOf(dot1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuIconOpensTheDrawer() {
        MainActivityFragment activity = launch();
        // drawerLayout is a static field of MainActivityFragment, so it is read through the class
        // rather than the instance.
        assertFalse(MainActivityFragment.drawerLayout.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.iv_menu).performClick();
        // The drawer opens with an animation; 60 frames of 16 ms, about a second, let it finish
        // before isDrawerOpen is checked.
        frames(activity, 60);
        assertTrue(MainActivityFragment.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /**
     * Takes the next intent from the activity's started queue and returns the class it names, or
     * null if nothing was started; each call uses up one queued intent.
     */
    private static Class<?> started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intentClass(intent);
    }

    /**
     * Needs an explicit component: an intent without one throws NullPointerException, and an
     * unknown class name fails the test with an AssertionError.
     */
    private static Class<?> intentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Magic, Frame and Collage start their screens straight from the tap; the other tools go
     * through the import dialog via importThrough.
     */
    @Test
    public void toolButtonsLeadToTheirScreens() throws Exception {
        addImage("pick.png", Color.GREEN, 1_000_000L);
        // Only one picture is added, so it is both the oldest and the newest, and galleryUri(1)
        // names it.
        Uri picked = galleryUri(1);
        MainActivityFragment activity = launch();

        activity.findViewById(R.id.magicEffectLayout_iv).performClick();
        assertEquals(Magic_MainActivity.class, started(activity));
        activity.findViewById(R.id.frameLayout_iv).performClick();
        assertEquals(FrameActivity.class, started(activity));
        activity.findViewById(R.id.collageLayout_iv).performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collage_MainActivity.class, intentClass(collage));
        // The test needs the int extra doit to equal 1111; getIntExtra gives 0 if it is missing.
        assertEquals(1111, collage.getIntExtra("doit", 0));

        assertEquals(ChangeActivity.class, intentClass(importThrough(activity, R.id.editLayout_iv, picked)));
        // After the edit import, BitmapStore.sourceBitmap holds the picked picture decoded, so
        // pixel (1, 1) is its green.
        assertEquals(Color.GREEN, BitmapStore.sourceBitmap.getPixel(1, 1));
        assertEquals(PIPActivity.class, intentClass(importThrough(activity, R.id.pipLayout_iv, picked)));
        // The PIP import leaves the decoded picture in SharedState's first bitmap instead.
        assertEquals(Color.GREEN, SharedState.getFirstBitmap().getPixel(1, 1));
        assertEquals(SplashEffectActivity.class, intentClass(importThrough(activity, R.id.splashEffectLayout_iv, picked)));

        // Overlay, Magazine and Sticker sit on tool page 1, so the pager moves there before their
        // buttons are tapped.
        toolPage(activity, 1);
        assertEquals(OverlayFx.class, intentClass(importThrough(activity, R.id.overlayLayout_iv, picked)));
        assertEquals(MagzineActivity.class, intentClass(importThrough(activity, R.id.magzineLayout_iv, picked)));
        // The sticker screen may start only after background work, so importThrough can return
        // null. The one-element array lets the lambda keep the first intent it sees while waitFor
        // polls the started queue for up to 15 s.
        Intent[] sticker = {importThrough(activity, R.id.stickerLayout_iv, picked)};
        waitFor(() -> (sticker[0] = sticker[0] != null ? sticker[0] : shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StickerActivity.class, intentClass(sticker[0]));
        assertEquals(1919, sticker[0].getIntExtra("doit", 0));
        // The path extra must name an existing regular file.
        assertTrue(new File(sticker[0].getStringExtra("path")).isFile());
    }

    @Test
    public void backClosesTheImportDialogAndForgetsTheTool() {
        MainActivityFragment activity = launch();
        activity.findViewById(R.id.editLayout_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back goes to the dialog itself; idle lets the dismissal run before isShowing is checked.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits up to 15 s for the badge to become visible and only then returns it, so its text is
     * read after it is shown.
     */
    private static TextView badge(MainActivityFragment activity) throws InterruptedException {
        TextView badge = activity.findViewById(R.id.tv_notificationnumber);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        return badge;
    }

    @Test
    public void badgeShowsTheMessagesNotYetSeen() throws Exception {
        // A first launch shows 3. After saveCount("1") is stored, a new launch shows 2, which is
        // three messages minus the saved count of one.
        assertEquals("3", badge(launch()).getText().toString());
        MainActivityFragment activity = launch();
        new MessageCountStore(activity).saveCount("1");
        assertEquals("2", badge(launch()).getText().toString());
    }

    @Test
    public void aSharedImageOpensTheEditor() throws Exception {
        // A SEND intent with a file Uri in EXTRA_STREAM makes home start ChangeActivity at launch,
        // and the shared picture ends up decoded in BitmapStore.sourceBitmap.
        File image = addImage("shared.png", Color.YELLOW, 1_000_000L);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        MainActivityFragment activity = launch(send);
        assertEquals(ChangeActivity.class, started(activity));
        assertEquals(Color.YELLOW, BitmapStore.sourceBitmap.getPixel(1, 1));
    }

    /**
     * The qualifiers fix the screen at 360x640 dp at xhdpi, which is 720x1280 pixels, so the size
     * bound below has known numbers.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homeShowsACameraPhotoAtAboutScreenSizeAndBlursAShortStrip() throws Exception {
        Bitmap strip = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.RED);
        addImage("strip.png", strip, 1_000_000L);
        Bitmap photo = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        addImage("photo.png", photo, 2_000_000L);
        MainActivityFragment activity = launch();
        ImageView doge = activity.findViewById(R.id.imgDoge);
        Bitmap shown = ((BitmapDrawable) doge.getDrawable()).getBitmap();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The 4000x3000 photo has 12,000,000 pixels. The bound is 2 x 720 x 1280 = 1,843,200, so
        // the shown bitmap must have been decoded smaller.
        assertTrue("decoded at about the screen's size, not 4000x3000",
                shown.getWidth() * shown.getHeight() <= 2 * screen.widthPixels * screen.heightPixels);
        assertEquals(Color.BLUE, shownColor(doge));

        // The tap moves to the older 300x40 red strip.
        doge.performClick();
        assertEquals(Color.RED, shownColor(doge));
        Bitmap blur = ((BitmapDrawable) activity.findViewById(R.id.baselayout).getBackground()).getBitmap();
        // Reading (150, 20), the strip's centre at its own size, needs the background bitmap to be
        // at least 151x21 pixels and red there, so even a short strip gets a background.
        assertEquals(Color.RED, blur.getPixel(150, 20));
    }

    /** Taps a tool button, opens the gallery from the import dialog and backs out of the picker. */
    private static void cancelPick(Activity home, int button) {
        home.findViewById(button).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.galley).performClick();
        // The chooser is queued both as a for-result start and as a plain start, so the plain
        // entry is drained too; otherwise a later started() would return the chooser.
        // RESULT_CANCELED with null data is what a backed-out picker sends.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPickerBackedOutOfLeavesNoToolWaitingForAPicture() throws Exception {
        addImage("pick.png", Color.GREEN, 1_000_000L);
        MainActivityFragment activity = launch();
        // After each cancelled pick, another tool's import must still reach that tool's own
        // screen.
        cancelPick(activity, R.id.editLayout_iv);
        assertEquals(PIPActivity.class, intentClass(importThrough(activity, R.id.pipLayout_iv, galleryUri(1))));
        toolPage(activity, 1);
        cancelPick(activity, R.id.stickerLayout_iv);
        assertEquals(OverlayFx.class, intentClass(importThrough(activity, R.id.overlayLayout_iv, galleryUri(1))));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anUnreadablePictureOpensNoScreenNorDoesAStickerPickOnceHomeHasTurned() throws Exception {
        // galleryUri(1) is this green picture; galleryUri(2) is the broken one, which is newer and
        // added second.
        addImage("pick.png", Color.GREEN, 1_000_000L);
        // A picture whose download broke off: the gallery lists it, nothing can decode it.
        try (FileOutputStream out = new FileOutputStream(addImage("broken.png", Color.RED, 2_000_000L), true)) {
            out.getChannel().truncate(40);
        }
        // From here on, AsyncTasks queue on this executor and run only when runAll is called, so
        // the test chooses when background work runs relative to the activity's lifecycle.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Built here rather than through launch() because the controller is needed later for
        // recreate().
        ActivityController<MainActivityFragment> home = Robolectric.buildActivity(MainActivityFragment.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        // importThrough returns null because nothing was started after the broken picture was
        // picked.
        assertNull(importThrough(home.get(), R.id.editLayout_iv, galleryUri(2)));
        toolPage(home.get(), 1);
        assertNull(importThrough(home.get(), R.id.stickerLayout_iv, galleryUri(2)));
        // The sticker pick's queued background work runs only now, and still no sticker screen may
        // start.
        background.runAll();
        idle();
        assertNull("no sticker screen for a picture not written", shadowOf(home.get()).getNextStartedActivity());

        // The screen turns while the picture is written.
        importThrough(home.get(), R.id.stickerLayout_iv, galleryUri(1));
        // recreate destroys and rebuilds the activity while the sticker import's task still waits
        // on the executor. When the task then runs, the new instance must have started nothing.
        home.recreate();
        background.runAll();
        idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
