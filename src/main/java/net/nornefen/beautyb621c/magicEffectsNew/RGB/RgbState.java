package net.nornefen.beautyb621c.magicEffectsNew.RGB;

/**
 * Shared state read by SinWave; pointsA to C start as two-row arrays so the length check draws a
 * diagonal until set.
 */
public class RgbState {

    public static boolean isActive;
    public static boolean isLocked;
    public static int colorMode;
    public static float[][] pointsA;
    public static float[][] pointsB;
    public static float[][] pointsC;
    public static int selectedIndex = 0;

    static {
        pointsA = new float[2][2];
        pointsB = new float[2][2];
        pointsC = new float[2][2];
        float[][] temp = new float[2][2];
    }
}
