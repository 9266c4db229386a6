/*
 * Saves a snapshot of a view to a .jpg file in a Temp folder under the public Pictures storage and
 * then opens StickerActivity on that file; separately, it decodes an image from a file path or
 * content URI into a downscaled, upright bitmap. Saving runs through SaveTask. Its constructor
 * shows a progress dialog and picks the output folder, and onPreExecute captures the view's pixels
 * on the UI thread. doInBackground names the file and writes it, and onPostExecute dismisses the
 * dialog and either shows a failure toast or starts the next screen. The task passes its results
 * through the fragment's savedPath, saveSucceeded and outputDir fields.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import net.nornefen.beautyb621c.collage.StickerActivity;
import net.nornefen.beautyb621c.utils.BitmapLoader;
import net.nornefen.beautyb621c.utils.BitmapSaver;

public class ImageSaveFragment extends Fragment {
	/**
	 * Absolute path of the latest output file, written by SaveTask in the background and read on
	 * the UI thread to start StickerActivity; it is left unchanged if creating the file throws.
	 */
	String savedPath;
	/**
	 * Reset to false at the start of each background run, so it is never null by the time
	 * onPostExecute unboxes it.
	 */
	Boolean saveSucceeded;
	/**
	 * Set by each SaveTask constructor and read by createOutputFile; when it is null or the folder
	 * does not exist, no file is made.
	 */
	private File outputDir;

	public class SaveTask extends AsyncTask<Void, Void, Void> {
		Bitmap drawing;
		private View sourceView;
		private ProgressDialog progressDialog;
		boolean cancelled;
		/**
		 * Shows the indeterminate progress dialog at once and picks the output folder, so the task
		 * should be built on the UI thread before execute().
		 */
		public SaveTask (View view) {
			drawing = null;
			progressDialog = ProgressDialog.show(getActivity(), getString(net.nornefen.beautyb621c.R.string.saving_title),getString(net.nornefen.beautyb621c.R.string.saving_to_sd), true);
			cancelled = false;
			sourceView = view;
			outputDir = ImageSaveFragment.getTempDirectory();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			saveSucceeded = false;
			if (!cancelled) {
				try {
					// The file name carries the current time in milliseconds, so each save gets a
					// new name in the temp folder.
					File outputFile = createOutputFile();
					if (outputFile != null) {
						savedPath = outputFile.getAbsolutePath();
					} else {
						// No file: nothing is written, and an earlier save's file is kept.
						savedPath = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// With savedPath null, or drawing null if the capture in onPreExecute failed, this
				// throws and saveSucceeded stays false.
				saveSucceeded = BitmapSaver.saveBitmap(savedPath, drawing);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (!cancelled) {
				// A failed save is told on the UI thread, and the sticker screen is not opened.
				if (!saveSucceeded) {
					Toast.makeText(getActivity(), "Failed to create the file",
							Toast.LENGTH_LONG).show();
					return;
				}
				// On success the sticker screen opens on the saved file and receives the caller's
				// "doit" extra, with 1111 when it is absent.
				Intent intent = new Intent(getActivity(), StickerActivity.class);
				intent.putExtra("path", savedPath);
				intent.putExtra("doit", getActivity().getIntent().getIntExtra("doit", 1111));
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The capture happens here on the UI thread, where views may be touched; copy() keeps
			// the pixels after destroyDrawingCache frees the cache.
			try {
		        progressDialog.show();
				sourceView.setDrawingCacheEnabled(true);
				drawing = sourceView.getDrawingCache(true).copy(
						Bitmap.Config.ARGB_8888, false);
				sourceView.destroyDrawingCache();
			} catch ( Exception e ) {
				e.printStackTrace();
			} finally {
				sourceView.setDrawingCacheEnabled(false);
			}
		}
	}
	
	/**
	 * Maps a content URI to a file path through the media store's DATA column; a null cursor
	 * yields the URI's path part, and a result without that column yields the whole URI string.
	 */
	private String resolveFilePath(String path) {
		Uri uri = Uri.parse(path);
		String fileName = "";

		Cursor cursor = getActivity().getContentResolver().query(uri, null, null,
				null, null);

		if (null == cursor) {
			return uri.getPath();
		}

		// An empty cursor (an image no longer listed) has no path; the caller uses the URI.
		if (!cursor.moveToFirst())
			return null;

		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

		if (-1 == idx) {
			fileName = uri.toString();
		} else {
			fileName = cursor.getString(idx);
		}
		return fileName;
	}

	public static File getTempDirectory() {
		File tempDir = null;
		// Below Froyo there is no public Pictures folder call, so the storage root is used
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			tempDir = Environment.getExternalStorageDirectory();
		} else {
			tempDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		// Without a folder, the storage root is returned as is, with no Temp subfolder.
		if (null == tempDir) {
			return Environment.getExternalStorageDirectory();
		}

		tempDir = new File(tempDir, "Temp");

		// If mkdirs fails, the folder still does not exist and createOutputFile returns null.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		return tempDir;
	}

	private File createOutputFile() {

		if (null != outputDir && outputDir.exists()) {
			return new File(outputDir, "aviary_" + System.currentTimeMillis()
					+ ".jpg");
		} else {
			return null;
		}
	}

	/**
	 * Decodes the image at a file path or content URI into a new bitmap no larger than 612x816,
	 * turned by its EXIF orientation.
	 */
	public Bitmap decodeScaledBitmap(String path) {
		String originalPath = path;
		path = resolveFilePath(path);
		if (path == null)
			path = originalPath;
		Bitmap bitmap = null;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first decode reads only the size and returns no pixels.
		ops.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(path, ops);
		int heightOrig = ops.outHeight;
		int widthOrig = ops.outWidth;
		// A file that is gone or holds no image has no size, and no bitmap is returned.
		if (widthOrig <= 0 || heightOrig <= 0)
			return null;
		// Integer division before widening: 3000x4000 gives 0, and 4000x3000 gives 1, not 1.333.
		float ratio = widthOrig / heightOrig;
		float maxHeight = 816.0f;
		float maxWidth = 612.0f;
		// Example: 1224x1632 gives ratio 0, so factor = 816/1632 = 0.5 and the target becomes
		// 612x816; 2000x1000 gives ratio 2, factor 0.306 and a 612x306 target. Images already
		// inside the box keep their size.
		if (heightOrig > maxHeight || widthOrig > maxWidth) {
			if (ratio < 0.75f) {
				float factor = maxHeight / heightOrig;
				widthOrig = (int) (widthOrig * factor);
				heightOrig = (int) maxHeight;
			} else if (ratio > 0.75f) {
				float factor = maxWidth / widthOrig;
				heightOrig = (int) (heightOrig * factor);
				widthOrig = (int) maxWidth;
			} else {
				heightOrig = (int) maxHeight;
				widthOrig = (int) maxWidth;
			}
		}
		new BitmapLoader(getActivity());

		// The sample size comes from the target size, so the full decode reads fewer pixels; the
		// canvas scale below then reaches the exact size.
		ops.inSampleSize = BitmapLoader.calculateInSampleSize(ops, widthOrig, heightOrig);
		ops.inJustDecodeBounds = false;
		ops.inDither = false;
		ops.inPurgeable = true;
		ops.inInputShareable = true;
		ops.inTempStorage = new byte[16 * 1024];
		try {
			bitmap = BitmapFactory.decodeFile(path, ops);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}
		Bitmap scaledBitmap = null;
		try {
			scaledBitmap = Bitmap.createBitmap(widthOrig, heightOrig,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}
		// outWidth and outHeight now hold the decoded size, so these ratios map it onto the
		// target. Example: decoded 1224x1632 to 612x816 gives 0.5 each; the bitmap is drawn at
		// (-306, -408), and scaling by 0.5 about (306, 408) moves that corner to (0, 0), filling
		// the target.
		float ratioX = widthOrig / (float) ops.outWidth;
		float ratioY = heightOrig / (float) ops.outHeight;
		float middleX = widthOrig / 2.0f;
		float middleY = heightOrig / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
				middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			ExifInterface exif = new ExifInterface(path);
			int cameraOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("EXIF", "Exif: " + cameraOrientation);

			// Only 90, 180 and 270 degree turns are applied; any other value, including flips,
			// keeps the identity matrix. A 90 degree turn makes a 612x816 result 816x612.
			Matrix matrix = new Matrix();
			if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + cameraOrientation);
			} else if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + cameraOrientation);
			} else if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + cameraOrientation);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);
		} catch (IOException e) {
			// If the EXIF data cannot be read, the scaled bitmap is returned without rotation.
			e.printStackTrace();
		}

		return scaledBitmap;
	}
}
