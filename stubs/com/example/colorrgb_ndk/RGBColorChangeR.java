/*
 * Stand-in for the outside native colour-curve library (com.example.colorrgb_ndk), which no
 * registry serves: the same job done in Java. The channel is the one the RGB screen has selected
 * (RgbState.colorMode: 1 red, 2 green, 3 blue, 4 all three).
 */
package com.example.colorrgb_ndk;

import android.graphics.Bitmap;

import net.nornefen.beautyb621c.magicEffectsNew.RGB.RgbState;

public class RGBColorChangeR {

    /**
     * Rewrites the selected channel of dst from the same channel of src through a curve from 0 to
     * 255 whose middle input (127.5) comes out at level; 127 leaves the channel as in src. The
     * other channels of dst keep their values, so each channel's edit stays. src and dst must have
     * the same size and dst must be mutable.
     */
    public static void a(Bitmap src, Bitmap dst, int level) {
        int mode = RgbState.colorMode;
        int[] curve = curve(level);
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        dst.getPixels(out, 0, width, 0, 0, width, height);
        for (int i = 0; i < in.length; i++) {
            int s = in[i];
            int d = out[i];
            int r = (d >> 16) & 0xff;
            int g = (d >> 8) & 0xff;
            int b = d & 0xff;
            if (mode == 1 || mode == 4) {
                r = curve[(s >> 16) & 0xff];
            }
            if (mode == 2 || mode == 4) {
                g = curve[(s >> 8) & 0xff];
            }
            if (mode == 3 || mode == 4) {
                b = curve[s & 0xff];
            }
            out[i] = (s & 0xff000000) | r << 16 | g << 8 | b;
        }
        dst.setPixels(out, 0, width, 0, 0, width, height);
    }

    /**
     * A gamma curve through (0, 0), (127.5, level) and (255, 255); level is kept inside 1..254.
     */
    private static int[] curve(int level) {
        int[] curve = new int[256];
        double middle = Math.max(1, Math.min(254, level)) / 255.0;
        double gamma = level == 127 ? 1.0 : Math.log(middle) / Math.log(0.5);
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.pow(i / 255.0, gamma));
        }
        return curve;
    }
}
