package net.nornefen.beautyb621c.bitmapstore.holder;

import android.graphics.Bitmap;

/**
 * BitmapHolder stores the Bitmaps until they're used.
 * Think of this as a "Global variable" class
 */
public class BitmapHolder {

    /**
     * Single shared slot for the whole process; setting it replaces the previous reference and
     * nothing here recycles the old one.
     */
    public static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Does nothing.
     * @param bm
     */
    public static void recycleBitmap(Bitmap bm) {


    }

    public static void setBitmap(Bitmap bm) {

        bitmap = bm;
    }

    /**
     * Does nothing.
     * @param bm
     */
    public static void releaseBitmap(Bitmap bm){


    }


}
