package com.bramerel.basic;

import android.graphics.Bitmap;

/**
 * Bitmaps shared statically across the app.
 */
public class BitmapStore {
    /**
     * This is a mutable static field with no synchronization. It stays null until something
     * assigns it, and a bitmap held here stays reachable until the field is cleared.
     */
    public static Bitmap previewBitmap;

    /**
     * Like previewBitmap, this keeps its bitmap alive and shares it across all users.
     */
    public static Bitmap sourceBitmap;
}
