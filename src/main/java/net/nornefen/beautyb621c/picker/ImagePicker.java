package net.nornefen.beautyb621c.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the gallery or the camera; the result comes back to the caller's
 * onActivityResult, where getBitmapFromResult or getResult reads it.
 */
public class ImagePicker {
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;

	/**
	 * ACTION_GET_CONTENT through a chooser, so the user picks which app supplies the image.
	 */
	private static Intent galleryIntent(String title) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		return Intent.createChooser(pick, title);
	}

	public static void startGallery(Fragment fragment, String title) {
		fragment.startActivityForResult(galleryIntent(title), REQUEST_GALLERY);
	}

	public static void startCamera(Fragment fragment) {
		fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public static void start(Activity activity, String title) {
		activity.startActivityForResult(galleryIntent(title), REQUEST_GALLERY);
	}

	/** The picked image: the camera's thumbnail, or the gallery image the result points at. */
	public static Bitmap getBitmapFromResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		// A camera capture with no output Uri returns a small thumbnail in the "data" extra. It is
		// checked before the Uri.
		if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			return (Bitmap) data.getExtras().get("data");
		}
		if (data.getData() == null) {
			return null;
		}
		// The stream is closed either way. An open failure or undecodable data gives null.
		try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picked image's Uri; a camera thumbnail is written to the cache folder first. */
	public static Uri getResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		// A gallery pick already has a Uri and is returned as is.
		if (data.getData() != null) {
			return data.getData();
		}
		Bitmap bitmap = getBitmapFromResult(activity, requestCode, resultCode, data);
		if (bitmap == null) {
			return null;
		}
		// The time in the name gives each capture its own file. Nothing here deletes these files.
		File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
