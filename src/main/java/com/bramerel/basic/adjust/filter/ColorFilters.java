/*
 * Turns nine integer adjustment levels into one Android ColorMatrixColorFilter. buildColorFilter
 * scales each level into the range its apply method expects. It then runs the apply methods in a
 * fixed order on one identity ColorMatrix. Each apply method clamps its value to a symmetric range
 * and returns untouched when the clamped value is zero. Otherwise it postConcats its own matrix,
 * so each step acts on the colors left by the steps before it, and reordering the calls changes
 * the output.
 */
package com.bramerel.basic.adjust.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilters {

    /**
     * Limits value to -max..max, e.g. clamp(150, 100) gives 100 and clamp(-0.7F, 0.5F) gives -0.5.
     */
    private static float clamp(float value, float max) {
        return Math.min(max, Math.max(-max, value));
    }

    public static ColorFilter buildColorFilter(int brightness, int contrast, int exposure, int tint, int saturation,
                                               int red, int green, int blue, int sepia) {

        final ColorMatrix colorMatrix = new ColorMatrix();
        // Integer division truncates toward zero, so 99 gives an offset of 49 and -99 gives -49;
        // levels -100..100 become -50..50.
        ColorFilters.applyBrightness(colorMatrix, brightness / 2);
        ColorFilters.applyContrast(colorMatrix, contrast / 200F);
        ColorFilters.applyExposure(colorMatrix, exposure / 100F);
        // Dividing by 350 maps 100 to about 0.2857, which the 0.285 clamp trims slightly; sepia
        // below works the same way.
        ColorFilters.applyTint(colorMatrix, tint / 350f);
        ColorFilters.applySaturation(colorMatrix, saturation / 100F);
        ColorFilters.applyRed(colorMatrix, red / 100F);
        ColorFilters.applyGreen(colorMatrix, green / 100F);
        ColorFilters.applyBlue(colorMatrix, blue / 100F);
        ColorFilters.applySepia(colorMatrix, sepia / 350F);

        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Scales only blue by 1 + value: 0.5 gives 1.5x blue and -1 removes blue; applyGreen and
     * applyRed do the same for their channel.
     */
    public static void applyBlue(ColorMatrix cm, float value) {
        float[] mat = new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1 + clamp(value, 1F), 0, 0,
                0, 0, 0, 1, 0,
        };

        value = clamp(value, 1F);
        if (value == 0) return;

        cm.postConcat(new ColorMatrix(mat));
    }

    //Value is clamped to -100..100
    public static void applyBrightness(ColorMatrix cm, float value) {
        value = clamp(value, 100F);
        if (value == 0) return;

        // Adds value to R, G and B through the matrix's translate column, e.g. 20 lifts every
        // channel by 20 out of 255.
        float[] mat = new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1};

        cm.postConcat(new ColorMatrix(mat));
    }

    //Value is clamped to -0.5..0.5
    public static void applyContrast(ColorMatrix cm, float value) {
        value = clamp(value, 0.5F);
        if (value == 0) return;

        final ColorMatrix tempMatrix = new ColorMatrix();
        // Multiplies R, G and B by 1 + value with no offset, so 0.25 gives 1.25x and -0.5 halves
        // them; alpha keeps scale 1.
        tempMatrix.setScale(value + 1, value + 1, value + 1, 1F);

        cm.postConcat(tempMatrix);
    }

    //Value is clamped to -1..1
    public static void applyExposure(ColorMatrix cm, float value) {
        value = clamp(value, 1F);
        if (value == 0) return;

        // Works in stops: -1 halves the channels, 0.5 gives about 1.41x and 1 doubles them.
        final float power = (float) Math.pow(2.0, value);
        float[] mat = new float[]{
                power, 0, 0, 0, 0,
                0, power, 0, 0, 0,
                0, 0, power, 0, 0,
                0, 0, 0, 1, 0,
        };

        cm.postConcat(new ColorMatrix(mat));
    }

    public static void applyGreen(ColorMatrix cm, float value) {
        float[] mat = new float[]{
                1, 0, 0, 0, 0,
                0, 1 + clamp(value, 1F), 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0,
        };

        value = clamp(value, 1F);
        if (value == 0) return;

        final ColorMatrix tempMatrix = new ColorMatrix(mat);
        cm.postConcat(tempMatrix);
    }

    //Value is clamped to -1..1
    public static void applyRed(ColorMatrix cm, float value) {
        value = clamp(value, 1F);
        if (value == 0) return;

        float[] mat = new float[]{
                1 + clamp(value, 1F), 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0,
        };

        final ColorMatrix tempMatrix = new ColorMatrix(mat);
        cm.postConcat(tempMatrix);
    }

    //Value is clamped to -1..1
    public static void applySaturation(ColorMatrix cm, float value) {
        value = clamp(value, 1F);
        if (value == 0) return;

        final ColorMatrix tempMatrix = new ColorMatrix();
        // setSaturation takes 0 for grayscale and 1 for unchanged, so -1..1 becomes 0..2.
        tempMatrix.setSaturation(value + 1);
        cm.postConcat(tempMatrix);
    }

    //Value is clamped to -0.285..0.285
    public static void applySepia(ColorMatrix cm, float value) {
        value = clamp(value, 0.285F);
        if (value == 0) return;

        final float reversValue = -1 * value;
        // With reversValue = -value the diagonal is R 1+value, G 1-value, B 1+value; 0.2 gives red
        // and blue 1.2x and green 0.8x.
        float[] mat = new float[]{
                1 - (reversValue), 0, 0, 0, 0,
                0, 1 + (reversValue), 0, 0, 0,
                0, 0, 1 - (reversValue), 0, 0,
                0, 0, 0, 1, 0,
        };

        final ColorMatrix tempMatrix = new ColorMatrix(mat);

        cm.postConcat(tempMatrix);
    }

    //Value is clamped to -0.285..0.285
    public static void applyTint(ColorMatrix cm, float value) {
        value = clamp(value, 0.285F);
        if (value == 0) return;

        final float reversValue = -1 * value;
        // Here the diagonal is R 1+value, G 1+value, B 1-value; 0.2 gives red and green 1.2x and
        // blue 0.8x, and -0.2 the reverse.
        float[] mat = new float[]{
                1 - reversValue, 0, 0, 0, 0,
                0, 1 - reversValue, 0, 0, 0,
                0, 0, 1 + reversValue, 0, 0,
                0, 0, 0, 1, 0
        };

        final ColorMatrix tempMatrix = new ColorMatrix(mat);

        cm.postConcat(tempMatrix);
    }
}
