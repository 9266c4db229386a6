package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.graphics.Bitmap;

public class PixelUtils {
    public static int defaultLevel = 0;

    /**
     * Only effect code 6 is handled; any other code returns the input bitmap unchanged.
     */
    public static Bitmap applyEffect(Bitmap image, int effect, Object... params) {
        switch (effect) {
            case 6:
                // With no extra argument, defaultLevel is used; a non-Integer first argument
                // throws ClassCastException.
                int value = (params.length < 1) ? defaultLevel : (Integer) params[0];
                return cn.Ragnarok.a_2.a(image, value);
        }

        return image;
    }


}
