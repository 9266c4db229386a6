package net.nornefen.beautyb621c.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import net.nornefen.beautyb621c.pip_module.PIPActivity;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

	public static String getRealPath(Uri uri, Activity activity) {
		return PIPActivity.getRealPathFromUri(activity, uri);
	}

	/** Writes the bitmap as a JPEG to the path; true when it was written. */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		// An existing file at path is overwritten.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// compress returns false when nothing could be written, and that result is passed on.
			// JPEG keeps no alpha.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
