package net.nornefen.beautyb621c.magicEffectsNew.RGB;

/**
 * Shared state read by SinWave; redPoints, greenPoints and bluePoints start as two-row arrays so the length check draws a
 * diagonal until set.
 */
public class RgbState {

    public static boolean greenVisited;
    public static boolean blueVisited;
    public static int colorMode;
    public static float[][] redPoints;
    public static float[][] greenPoints;
    public static float[][] bluePoints;
    public static int selectedIndex = 0;

    static {
        redPoints = new float[2][2];
        greenPoints = new float[2][2];
        bluePoints = new float[2][2];
    }
}
