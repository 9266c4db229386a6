/*
 * Stand-in for the pixelate filter of the outside native image-filter library (cn.Ragnarok),
 * which no registry serves: the same job done in Java.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;

public class a_2 {

    /**
     * Returns a new ARGB_8888 image made of pixelSize x pixelSize blocks, each filled with the
     * average colour of its pixels. A size of 1 or less gives an unchanged copy.
     */
    public static Bitmap a(Bitmap source, int pixelSize) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (pixelSize <= 1) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += pixelSize) {
            int bottom = Math.min(top + pixelSize, height);
            for (int left = 0; left < width; left += pixelSize) {
                int right = Math.min(left + pixelSize, width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (bottom - top) * (right - left);
                int color = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
