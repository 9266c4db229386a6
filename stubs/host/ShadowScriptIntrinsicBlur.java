/*
 * The host's stand-in for RenderScript's blur intrinsic (Robolectric runs RenderScript without
 * computing anything): a Gaussian blur in Java of the input allocation's pixels into the output's,
 * with the intrinsic's sigma of 0.4 * radius + 0.6 and edge pixels repeated. Registered in
 * src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new android.renderscript.RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation ain) {
        // Unlike the platform intrinsic, which rejects a 1D input allocation with
        // RSIllegalArgumentException, this stub stores any allocation without checking it.
        input = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        // The platform's forEach also throws for a 1D output allocation; here neither allocation's
        // dimensions are checked, and the input must have been set or this extraction fails.
        Bitmap in = ((ShadowAllocation) Shadow.extract(input)).bitmap();
        Bitmap out = ((ShadowAllocation) Shadow.extract(aout)).bitmap();
        int w = in.getWidth(), h = in.getHeight(), r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        double[] kernel = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] across = pass(pixels, w, h, kernel, r, 1, w);
        int[] down = pass(across, h, w, kernel, r, w, 1);
        out.setPixels(down, 0, w, 0, 0, w, h);
    }

    /** One direction of the separable blur: lines of length n, step apart, lines lineStep apart. */
    private static int[] pass(int[] src, int n, int lines, double[] kernel, int r, int step, int lineStep) {
        int[] dst = new int[src.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                double a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = src[base + Math.min(n - 1, Math.max(0, i + k)) * step];
                    double weight = kernel[k + r];
                    a += weight * (p >>> 24);
                    red += weight * ((p >> 16) & 0xFF);
                    green += weight * ((p >> 8) & 0xFF);
                    blue += weight * (p & 0xFF);
                }
                dst[base + i * step] = (int) Math.round(a) << 24 | (int) Math.round(red) << 16
                        | (int) Math.round(green) << 8 | (int) Math.round(blue);
            }
        }
        return dst;
    }
}
