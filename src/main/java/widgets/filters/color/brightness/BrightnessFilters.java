package widgets.filters.color.brightness;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Brightness colour filter for the sparkle screen's brightness bar.
 */
public class BrightnessFilters {

    /**
     * The bar position that leaves the image unchanged: the middle of its 0..220 range.
     */
    public static final int NEUTRAL = 110;

    /**
     * Takes the raw bar position 0..220; each step away from the middle (110) adds or removes one
     * level of red, green and blue, so 0 darkens by 110 and 220 brightens by 110.
     */
    public static ColorFilter brightness(int value) {
        // Example: value 150 adds 40 to red, green and blue, and value 0 removes 110. The filter
        // clamps results to 0..255.
        float offset = value - NEUTRAL;
        // The alpha row is the identity, so transparency is untouched.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
