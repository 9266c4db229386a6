/*
 * Applies a 3D colour lookup table to a bitmap with RenderScript's 3D LUT intrinsic. The table
 * comes in as an image of 64 tiles of 64x64 pixels. It is unpacked into a 64x64x64 allocation, set
 * on the intrinsic and run over the source into a new bitmap of the same size and config. The
 * RenderScript context is a static field, so every constructor call replaces the one all instances
 * use.
 */
package com.bramerel.basic.filter.lut;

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
public class Lut3dFilter {
	private static RenderScript renderScript;

	public Lut3dFilter(Context context) {
		renderScript = RenderScript.create(context);
	}

	// 根据Bitmap创建lut的Allocation
	private synchronized Allocation createLutAllocation(RenderScript mRS, Bitmap lutBmp) {
		// lut的范围从0-63
		Type.Builder typeBuilder = new Type.Builder(mRS, Element.U8_4(mRS));
		typeBuilder.setX(64);
		typeBuilder.setY(64);
		typeBuilder.setZ(64);
		Allocation allocation = Allocation.createTyped(mRS, typeBuilder.create());

		// 读取lut图片的信息
		int w = lutBmp.getWidth();
		int h = lutBmp.getHeight();

		int[] inPixels = new int[w * h];
		int[] lutImagePixels = new int[w * h];
		lutBmp.getPixels(lutImagePixels, 0, w, 0, 0, w, h);

		// lut手动映射为rs的3d的allocation
		for (int r = 0; r < 64; r++) {
			for (int g = 0; g < 64; g++) {
				for (int b = 0; b < 64; b++) {
					try {
						// lut图片每行8个64x64的格子，外层索引选择格子
						int idx = r / 8 * w * 64 + r % 8 * 64 + g * w + b;

						int value = lutImagePixels[idx];
						int R = (value >> 16) & 0xff;
						int G = (value >> 8) & 0xff;
						int B = value & 0xff;

						// Repacks the ARGB pixel with red in the low byte and blue in bits 16-23,
						// forcing alpha to 0xff.
						value = 0xff << 24 | (B << 16) | (G << 8) | R;
						// Entries are laid out with b varying fastest, then g, then r. inPixels is
						// sized w*h, so it needs at least 262144 entries for this index.
						inPixels[r * 64 * 64 + g * 64 + b] = value;
					} catch (Exception e) {
						Log.e("Exception", "" + e);
					}
				}
			}
		}
		try {
			allocation.copyFromUnchecked(inPixels);
		} catch (Exception e) {

		}

		return allocation;
	}

	// 根据bmp生成lut
	private ScriptIntrinsic3DLUT createLut(Bitmap bmpLut) {
		ScriptIntrinsic3DLUT lut = ScriptIntrinsic3DLUT.create(renderScript, Element.RGBA_8888(renderScript));
		Allocation tab = createLutAllocation(renderScript, bmpLut);
		lut.setLUT(tab);
		return lut;
	}

	public Bitmap apply(Bitmap src, Bitmap bmpLut) {
		// The output has the source's size and config, so the output allocation matches the input
		// one.
		Bitmap bmpOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

		ScriptIntrinsic3DLUT script = createLut(bmpLut);

		Allocation inputAllocation = Allocation.createFromBitmap(renderScript, src);
		Allocation outputAllocation = Allocation.createFromBitmap(renderScript, bmpOut);

		// Maps every source pixel through the table; copyTo then brings the result back into
		// bmpOut.
		script.forEach(inputAllocation, outputAllocation);
		outputAllocation.copyTo(bmpOut);
		return bmpOut;
	}

}
