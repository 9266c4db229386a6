/*
 * Robolectric test of the overlay screen. It stores a one-colour photo, calls toolPage(home, 1)
 * and imports the photo through the overlay button, then taps the first overlay and apply. It
 * checks that the picture handed to the final screen keeps the photo's 120:90 shape and that its
 * centre equals the overlay asset's centre pixel blended over the photo by that pixel's alpha.
 */
package net.nornefen.beautyb621c.overlay_fx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstaTest {

    @Before
    public void standIns() throws Exception {
        AppHost.startStandIns();
    }

    @Test
    public void anOverlayIsBlendedOverThePickedPhotoAndSaved() throws Exception {
        int photo = Color.rgb(30, 60, 200);
        addImage("photo.png", photo, 1_000_000L);
        MainActivityFragment home = launch();
        toolPage(home, 1);
        Intent started = importThrough(home, R.id.overlayLayout_iv, galleryUri(1));
        assertEquals(OverlayFx.class.getName(), started.getComponent().getClassName());
        OverlayFx insta = open(started);
        idle();

        RecyclerView overlays = insta.findViewById(R.id.rv_overlay);
        // Overlay items appear later, so the click waits for the list's first child.
        waitFor(() -> overlays.getChildCount() > 0);
        overlays.getChildAt(0).performClick();
        idle();
        insta.findViewById(R.id.iv_apply).performClick();

        Intent done = shadowOf(insta).getNextStartedActivity();
        assertEquals(FinalSaveActivity.class.getName(), done.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(done.getStringExtra("FILE_NAME"));
        assertEquals("the photo's shape", 120f / 90, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        // The test expects item 0 to be the first name that list() returns under the overlays
        // assets.
        Bitmap overlay = BitmapFactory.decodeStream(insta.getAssets().open("overlays/" + insta.getAssets().list("overlays")[0]));
        int over = overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
        float a = Color.alpha(over) / 255f;
        assertTrue("the overlay covers the middle", a > 0);
        // Blends each channel by the overlay's alpha, e.g. alpha 0.5 with overlay red 250 over
        // photo red 30 gives 250 * 0.5 + 30 * 0.5 = 140.
        int expected = Color.rgb((int) (Color.red(over) * a + Color.red(photo) * (1 - a)),
                (int) (Color.green(over) * a + Color.green(photo) * (1 - a)),
                (int) (Color.blue(over) * a + Color.blue(photo) * (1 - a)));
        int got = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Each channel may differ by up to 11.
        assertTrue(String.format("expected %08x, got %08x", expected, got),
                Math.abs(Color.red(expected) - Color.red(got)) < 12 && Math.abs(Color.green(expected) - Color.green(got)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(got)) < 12);
    }
}
