/*
 * Applies a 3D color lookup table to a bitmap with RenderScript's ScriptIntrinsic3DLUT. For each
 * call, applyLut builds a new script from the LUT image, unpacks that image into a 64x64x64 RGBA
 * allocation, runs the lookup on every pixel of the source and returns the result in a new bitmap
 * of the same size and config. The RenderScript context is static, so every constructor call
 * replaces the one all instances share.
 */
package com.bramerel.basic.effect.lut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.util.Log;

@SuppressLint("NewApi")
public class LutProcessor {

    private static RenderScript renderScript;

    public LutProcessor(Context context) {
        renderScript = RenderScript.create(context);
    }

    private synchronized Allocation buildLutAllocation(RenderScript rs, Bitmap lutBitmap) {
        Type.Builder tb = new Type.Builder(rs, Element.U8_4(rs));
        tb.setX(64);
        tb.setY(64);
        tb.setZ(64);
        Type t = tb.create();
        Allocation lut = Allocation.createTyped(rs, t);
        int w = lutBitmap.getWidth();
        int h = lutBitmap.getHeight();
        int[] lutValues = new int[w * h];
        int[] lutPixels = new int[w * h];
        lutBitmap.getPixels(lutPixels, 0, w, 0, 0, w, h);
        int b = 0;
        // The LUT image holds 64 slices of 64x64 laid out in an 8x8 grid; red and blue are swapped
        for (int z = 0; z < 64; z++) {
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    try {
                        // Slice z sits in grid row z/8 and column z%8; e.g. w = 512, z = 9, y = 2,
                        // x = 3 reads 32768 + 64 + 1024 + 3 = 33859. The image needs at least
                        // 512x512 pixels; an index past its end throws, is logged, and leaves that
                        // entry 0.
                        b = lutPixels[(w * 64) * (z / 8) + (z % 8) * 64 + (y * w) + x];
                        int r = (b >> 16) & 0xFF;
                        int g = (b >> 8) & 0xFF;
                        b = b & 0xFF;
                        lutValues[64 * 64 * z + 64 * y + x] =
                                0xFF000000 | r |
                                        g << 8 |
                                        b << 16;
                    } catch (Exception e) {
                        Log.e("Exception", "" + e);
                    }
                }
            }
        }
        try {
            lut.copyFromUnchecked(lutValues);
        } catch (Exception e) {

        }
        return lut;
    }

    private ScriptIntrinsic3DLUT createLut(Bitmap lutImage) {
        ScriptIntrinsic3DLUT scriptLut = ScriptIntrinsic3DLUT.create(renderScript, Element.RGBA_8888(renderScript));
        Allocation lutAllocation = buildLutAllocation(renderScript, lutImage);
        scriptLut.setLUT(lutAllocation);
        return scriptLut;
    }

    public Bitmap applyLut(Bitmap originalBitmap, Bitmap lutImage) {
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                originalBitmap.getConfig());

        ScriptIntrinsic3DLUT intrinsic3DLUT = createLut(lutImage);
        Allocation alloc = Allocation.createFromBitmap(renderScript, originalBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, result);

        intrinsic3DLUT.forEach(alloc, outAlloc);
        // forEach writes into outAlloc's allocation; copyTo moves the pixels back into the result
        // bitmap.
        outAlloc.copyTo(result);

        return result;
    }
}
