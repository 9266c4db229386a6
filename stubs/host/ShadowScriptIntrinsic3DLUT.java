/*
 * The host's stand-in for RenderScript's 3D LUT intrinsic (Robolectric runs RenderScript without
 * computing anything): each pixel's red, green and blue index the cube's X, Y and Z, the cell's
 * bytes are R, G, B, A from the low byte up, the lookup is trilinear and alpha is passed through.
 * Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsic3DLUT.class)
public class ShadowScriptIntrinsic3DLUT {
    private Allocation lut;

    @Implementation
    protected void setLUT(Allocation lut) {
        // Unlike the platform's setLUT, which throws for a LUT that is not 3D or not RGBA_8888,
        // this stub stores any allocation unchecked.
        this.lut = lut;
    }

    @Implementation
    protected void forEach(Allocation ain, Allocation aout) {
        Type type = lut.getType();
        int nx = type.getX(), ny = type.getY(), nz = type.getZ();
        int[] cube = ((ShadowAllocation) Shadow.extract(lut)).values;
        Bitmap in = ((ShadowAllocation) Shadow.extract(ain)).bitmap();
        Bitmap out = ((ShadowAllocation) Shadow.extract(aout)).bitmap();
        int w = in.getWidth(), h = in.getHeight();
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            double x = ((p >> 16) & 0xFF) * (nx - 1) / 255.0;
            double y = ((p >> 8) & 0xFF) * (ny - 1) / 255.0;
            double z = (p & 0xFF) * (nz - 1) / 255.0;
            int rgb = 0;
            for (int channel = 0; channel < 3; channel++) {
                double value = 0;
                for (int corner = 0; corner < 8; corner++) {
                    int cx = (int) x + (corner & 1), cy = (int) y + (corner >> 1 & 1), cz = (int) z + (corner >> 2 & 1);
                    double weight = ((corner & 1) == 1 ? x - (int) x : 1 - (x - (int) x))
                            * ((corner >> 1 & 1) == 1 ? y - (int) y : 1 - (y - (int) y))
                            * ((corner >> 2 & 1) == 1 ? z - (int) z : 1 - (z - (int) z));
                    if (weight > 0) {
                        int cell = cube[(Math.min(cz, nz - 1) * ny + Math.min(cy, ny - 1)) * nx + Math.min(cx, nx - 1)];
                        value += weight * ((cell >> (8 * channel)) & 0xFF);
                    }
                }
                rgb |= (int) Math.round(value) << (16 - 8 * channel);
            }
            pixels[i] = (p & 0xFF000000) | rgb;
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
