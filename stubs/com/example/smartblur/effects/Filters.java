/*
 * Stand-in for the outside "smartblur" effects library (not served by any registry): only the
 * unsharp mask that the editor calls, written here.
 */
package com.example.smartblur.effects;

public class Filters {

    /**
     * Unsharp mask: each colour channel becomes 2 * original - blurred, clamped to 0..255; alpha is
     * the original's. Both arrays are ARGB pixels of the same image size; a new array is returned.
     */
    public static int[] applySharpening(int[] blurredArgb, int[] originalArgb) {
        int[] out = new int[originalArgb.length];
        for (int i = 0; i < originalArgb.length; i++) {
            int o = originalArgb[i];
            int b = blurredArgb[i];
            int r = clamp(2 * ((o >> 16) & 0xFF) - ((b >> 16) & 0xFF));
            int g = clamp(2 * ((o >> 8) & 0xFF) - ((b >> 8) & 0xFF));
            int bl = clamp(2 * (o & 0xFF) - (b & 0xFF));
            out[i] = (o & 0xFF000000) | (r << 16) | (g << 8) | bl;
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
