package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.bitmapstore.holder.BitmapHolder;
import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbEffectFragment;
import net.nornefen.beautyb621c.picker.ImagePicker;

/**
 * Host of the magic effects: picks a photo, fits it to the screen's picture area, puts it in
 * BitmapHolder and shows the RGB effect first. The effect screens then replace each other in
 * fragFrames; back leaves the host.
 */
public class Magic_MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magic_activity_main);
        // On a re-creation (rotation) the fragment manager restores the effect screen itself.
        if (savedInstanceState == null) {
            ImagePicker.start(this, "Select Picture");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = ImagePicker.getBitmapFromResult(this, requestCode, resultCode, data);
        if (picked == null) {
            // Nothing picked: there is nothing to edit.
            finish();
            return;
        }
        Bitmap bitmap = fitToScreen(picked);
        BitmapHolder.setBitmap(bitmap);
        // onActivityResult can run after the state has been saved. In that case a plain commit()
        // would throw IllegalStateException, so commitAllowingStateLoss is used.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragFrames, new RgbEffectFragment(), "NewFragmentTag")
                .commitAllowingStateLoss();
    }

    /**
     * Scales the photo, keeping its proportions, to the largest size that fits the picture area
     * of the effect screens: the screen width, and the screen height less the status bar and the
     * screens' bars. The effect screens size their views in bitmap pixels, so the copy is marked
     * with the display density (one bitmap pixel per screen pixel).
     */
    private Bitmap fitToScreen(Bitmap source) {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int maxWidth = size.x;
        // Example: a 1080x1920 screen with 300px of bars and a 48px status bar gives a 1080x1572
        // area.
        int maxHeight = size.y - getResources().getDimensionPixelSize(R.dimen.magic_controls_height)
                - getResources().getDimensionPixelSize(R.dimen.magic_status_bar_height);
        // Example: a 3000x4000 photo in a 1080x1572 area takes min(0.36, 0.393) = 0.36 and becomes
        // 1080x1440. A photo smaller than the area is scaled up.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        // Math.max(1, ...) keeps a very thin photo from rounding to a zero side, which
        // createScaledBitmap rejects.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is a mutable ARGB_8888 bitmap, so the effect screens can draw into it.
        Bitmap fitted = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        fitted.setDensity(getResources().getDisplayMetrics().densityDpi);
        return fitted;
    }
}
