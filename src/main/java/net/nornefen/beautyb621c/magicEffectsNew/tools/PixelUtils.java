package net.nornefen.beautyb621c.magicEffectsNew.tools;

import android.graphics.Bitmap;

public class PixelUtils {
    public static int pixelSize = 0;

    /**
     * Only effect code 6 is handled; any other code returns the input bitmap unchanged.
     */
    public static Bitmap pixelate(Bitmap image, int effect, Object... params) {
        switch (effect) {
            case 6:
                // With no extra argument, pixelSize is used; a non-Integer first argument
                // throws ClassCastException.
                int value = (params.length < 1) ? pixelSize : (Integer) params[0];
                return cn.Ragnarok.a_2.a(image, value);
        }

        return image;
    }


}
