/*
 * Shared static slots for the RGB screen's unedited source bitmap and its working copy.
 */
package net.nornefen.beautyb621c.magicEffectsNew.RGB;

import android.graphics.Bitmap;

public class RgbBitmaps {
    public static Bitmap sourceBitmap = null;
    public static Bitmap workingBitmap = null;
}
