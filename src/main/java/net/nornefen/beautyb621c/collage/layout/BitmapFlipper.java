/*
 * Mirrors a bitmap into a new one of the same size by applying a negative scale on one axis.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapFlipper {
    public static Bitmap flip(Bitmap source, int direction){
        Matrix matrix = new Matrix();
        if (direction == 1) {
            matrix.preScale(1.0f, -1.0f);       // vertical flip
        }else if(direction == 2){
            matrix.preScale(-1.0f, 1.0f);       // horizontal flip
        }else {
            // Directions other than 1 and 2 return null, not the source.
            return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
