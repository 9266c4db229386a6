/*
 * Decodes an image stream at reduced size. The bytes are buffered once, read for bounds only, and
 * then decoded with the sample size from BitmapLoader.calculateInSampleSize.
 */
package net.nornefen.beautyb621c.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapStreamDecoder {

	/** Decodes the stream sampled down to about the requested size; the stream is read once. */
	public static Bitmap decodeStream(InputStream stream, int reqWidth, int reqHeight) {
		try {
			// Buffering lets both passes start at the first byte, which a stream that cannot
			// rewind would not allow; the stream is left open for its owner.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[16384];
			for (int n; (n = stream.read(chunk)) != -1; ) {
				buffer.write(chunk, 0, n);
			}
			byte[] data = buffer.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
			options.inSampleSize = BitmapLoader.calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
