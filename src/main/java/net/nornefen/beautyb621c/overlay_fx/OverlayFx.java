package net.nornefen.beautyb621c.overlay_fx;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.bramerel.basic.BitmapStore;

import net.nornefen.beautyb621c.ChangeActivity;
import net.nornefen.beautyb621c.utils.SharedState;

/**
 * The "Insta" overlays: the editor's overlay tool (OverlayView with the overlays of
 * OverlayAdapter) on the photo picked on the home screen (SharedState's first bitmap). Applying an
 * overlay saves the result and opens FinalSaveActivity with it, as the editor's done does.
 */
public class OverlayFx extends ChangeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the editor opens on the home screen's picture.
        BitmapStore.sourceBitmap = SharedState.getFirstBitmap();
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, and then no tool is opened.
        if (!isFinishing()) {
            onCategorySelected("Overlays");
        }
    }

    /** The overlay tool's apply: the result is the finished picture. */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // Applying the overlay ends the edit at once, with no further step.
        onEditingDone(bitmap);
    }

    @Override
    protected void onEditingDone(Bitmap result) {
        super.onEditingDone(result);
        // Finishing after the save keeps this screen from staying behind the final screen.
        finish();
    }

    /** Leaving the overlay tool leaves the screen. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
