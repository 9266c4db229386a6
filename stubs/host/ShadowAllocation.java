/*
 * The host's stand-in for RenderScript's memory (Robolectric runs RenderScript without computing
 * anything): a bitmap-backed Allocation keeps its pixels in its bitmap, a typed one keeps the ints
 * it is filled with here, so that ShadowScriptIntrinsicBlur and ShadowScriptIntrinsic3DLUT can
 * compute in Java. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    private Allocation realAllocation;
    int[] values;

    /** The bitmap that holds this allocation's pixels, or null for a typed allocation. */
    Bitmap bitmap() {
        return ReflectionHelpers.getField(realAllocation, "mBitmap");
    }

    @Implementation
    protected void copyFromUnchecked(int[] d) {
        values = d.clone();
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        Bitmap own = bitmap();
        // A typed allocation leaves b unchanged here; RenderScript would copy its values into b.
        if (own != null && own != b) {
            int[] pixels = new int[own.getWidth() * own.getHeight()];
            own.getPixels(pixels, 0, own.getWidth(), 0, 0, own.getWidth(), own.getHeight());
            b.setPixels(pixels, 0, own.getWidth(), 0, 0, own.getWidth(), own.getHeight());
        }
    }
}
