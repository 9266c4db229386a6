/*
 * Builds an editable free-form collage from the photos in Collage_MainActivity.selectedImagePaths.
 * onCreateView picks a layout template by photo count and starts LoadImagesTask, which decodes
 * each photo in the background, fits it within 612x816 and turns it upright from its EXIF tag. On
 * the UI thread the task then places each bitmap as an ImageLayer at template coordinates scaled
 * from a 768x1280 reference to the screen, and adds a logo sticker for two to five photos. The
 * layers live in static lists and a static container, so moveSelectedToTop, editing, background
 * changes and saving all act on the same layers, with the last list entry treated as the topmost
 * one.
 */
package net.nornefen.beautyb621c.collage.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bramerel.basic.BitmapStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.CollageFragment;
import net.nornefen.beautyb621c.collage.Collage_MainActivity;
import net.nornefen.beautyb621c.editor.ImageLayer;
import net.nornefen.beautyb621c.utils.BitmapLoader;

public class FreeCollageFragment extends ImageSaveFragment {
	ArrayList<HashMap<String, String>> photoInfos;
	float scaleX, scaleY;
	DisplayMetrics displayMetrics;
	private float screenWidth, screenHeight;
	/**
	 * Static, so the static moveSelectedToTop can rebuild it; it holds the layers of the most
	 * recently created fragment.
	 */
	public static RelativeLayout imagesContainer;
	/**
	 * itemViews and stickerItems are filled with the same ImageLayer objects in the same order,
	 * and moveSelectedToTop relies on that to reorder them by one shared index.
	 */
	public static ArrayList<View> itemViews;
	public static ArrayList<ImageLayer> stickerItems;
	/**
	 * When true, background calls go to the last layer in stickerItems instead of the collage
	 * background.
	 */
	public boolean usingStickers = false;
	RelativeLayout mainBackground;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.collage_freecollage_fragment,
				container, false);
		mainBackground = (RelativeLayout) v
				.findViewById(R.id.free_mainBackground);
		imagesContainer = (RelativeLayout) v
				.findViewById(R.id.rl_imagesContainer);
		imagesContainer.setBackgroundColor(Color.TRANSPARENT);
		// Read from CollageFragment.collageFrame, so that view must exist before this fragment
		// builds its view.
		displayMetrics = CollageFragment.collageFrame.getResources()
				.getDisplayMetrics();

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		Log.w("abcd", "displayWidth:" + screenWidth + "and /ndisplayHeight:"
				+ screenHeight);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tile_1);

		// tiled drawable, built but not applied to any view
		BitmapDrawable b = new BitmapDrawable(bitmap);
		b.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		loadImages(true);
		return v;
	}

	@SuppressLint("NewApi")
	private void loadImages(boolean saved) {
		// Templates are indexed by photo count minus one, so three selected photos use entry 2; if
		// the activity is not a Collage_MainActivity, photoInfos keeps any earlier value.
		if (saved && getActivity() instanceof Collage_MainActivity)
			photoInfos = ((Collage_MainActivity) getActivity()).freeFrameTemplates
					.get(Collage_MainActivity.selectedImagePaths.size() - 1);
		new LoadImagesTask().execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so any OK result replaces the last layer's bitmap with
		// BitmapStore.previewBitmap.
		if (resultCode == Activity.RESULT_OK) {
			applyEditedImage();
		}
	}

	public void setCollageBackground(BitmapDrawable b) {
		if (!usingStickers) {
			mainBackground.setBackgroundDrawable(b);
		} else {
			// Only the last layer is changed, whichever view is selected; the selection check only
			// gates whether anything happens.
			if (Collage_MainActivity.getSelectedView() != null)
				stickerItems.get(stickerItems.size() - 1).setBackgroundDrawable(
						b);
		}
	}

	public void setCollageBackgroundColor(int color) {
		if (!usingStickers) {
			mainBackground.setBackgroundColor(color);
		} else {
			if (Collage_MainActivity.getSelectedView() != null)
				stickerItems.get(stickerItems.size() - 1).setBackgroundColor(
						color);
		}
	}

	// moves the selected layer to the end of the lists and re-adds all layers
	public static void moveSelectedToTop() {
		// getSelectedView is used as the selected layer. Nothing happens when no layer is selected.
		if (Collage_MainActivity.getSelectedView() == null)
			return;
		// The selected view's index is valid for both lists because they share one order.
		int selected = itemViews.indexOf(Collage_MainActivity.getSelectedView());
		// A layer already at the end is already drawn on top, so only the layer menu is hidden.
		if (selected == itemViews.size() - 1) {
			CollageFragment.hideMainLayers();
			return;
		}
		View selectedView;
		ImageLayer selectedLayer;
		// Removing and re-appending keeps the list size the same, so the loop still visits every
		// index; the other layers get their controls hidden.
		for (int i = 0; i < itemViews.size(); i++) {

			if (i == selected) {
				selectedView = itemViews.remove(selected);
				itemViews.add(itemViews.size(), selectedView);
			}
			else {
				stickerItems.get(i).setControlItemsHidden(true);
			}
		}
		selectedLayer = stickerItems.remove(selected);
		stickerItems.add(stickerItems.size(), selectedLayer);
		// Views are re-added in list order, and later children draw over earlier ones, so the
		// moved layer ends up on top.
		imagesContainer.removeAllViews();
		for (int i = 0; i < stickerItems.size(); i++) {
			imagesContainer.addView(stickerItems.get(i));
			stickerItems.get(i).collageView.controlsHidden = false;
		}

		imagesContainer.invalidate();
		CollageFragment.hideMainLayers();
	}

	public void editImage() {
		// Works on a mutable copy, so the layer's own bitmap is left as it is until
		// applyEditedImage replaces it.
		BitmapStore.sourceBitmap = stickerItems.get(stickerItems.size() - 1)
				.getImageBmp().copy(Bitmap.Config.ARGB_8888, true);
		// Started through the activity with request code 10006; the edited result comes back
		// through BitmapStore.previewBitmap.
		getActivity().startActivityForResult(
				new Intent(getActivity(), ChangeActivityOther.class), 10006);

	}

	public void saveCollage() {
		// Controls are hidden on every layer before SaveTask renders mainBackground.
		for (int i = 0; i < itemViews.size(); i++) {
			stickerItems.get(i).setControlItemsHidden(true);
		}
		new SaveTask(mainBackground).execute();
	}

	public void applyEditedImage() {
		Bitmap bitmap = BitmapStore.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Matrix m = new Matrix();
		// A scale of 1 makes createBitmap return a same-sized copy of the edited preview.
		m.setScale(1f, 1f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		stickerItems.get(stickerItems.size() - 1).setImageBmp(bitmap);

	}

	class LoadImagesTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {
		private ProgressDialog progressDialog = ProgressDialog.show(
				FreeCollageFragment.this.getActivity(),
				getString(R.string.saving_title), getString(R.string.saving_to_sd), true);

		/**
		 * Turns a content Uri into a file path: with no cursor it uses the Uri's own path, and
		 * with an empty cursor or no DATA column it returns null.
		 */
		private String resolvePath(String url) {
			Uri uri = Uri.parse(url);
			Cursor cursor = getActivity().getContentResolver()
					.query(uri, null, null, null, null);

			if (cursor == null) {
				return uri.getPath();
			} else {
				if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1)
					return null;
				return cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}

		}

		public ArrayList<Bitmap> loadScaledBitmaps(ArrayList<String> fileUrls) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (int i = 0; i < fileUrls.size(); i++) {
				// The 612x816 bound has a 3:4 ratio, which the 0.75 comparisons below test
				// against.
				int desiredWidth = 612, desiredHeight = 816;
				int originalWidth, originalHeight;

				String path = resolvePath(fileUrls.get(i));
				// A null result falls back to treating the URL string itself as a file path.
				if (path == null)
					path = fileUrls.get(i);
				Log.e("FILE_PATH", path);

				BitmapFactory.Options options = new BitmapFactory.Options();

				// The first decode reads only the size into options and returns no pixels.
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);

				originalHeight = options.outHeight;
				originalWidth = options.outWidth;
				// A photo that could not be read has no size and is left out.
				if (originalWidth <= 0 || originalHeight <= 0)
					continue;

				// aspect ratio is w/h
				float ratio = originalWidth / originalHeight;
				int newWidth, newHeight;
				// Only photos larger than the bound are shrunk: a 1224x1632 photo takes the height
				// branch, 816/1632 = 0.5, giving 612x816; a 2000x1000 photo takes the width
				// branch, 612/2000*1000 = 306, giving 612x306.
				if (originalHeight > desiredHeight
						|| originalWidth > desiredWidth) {
					if (ratio < 0.75f) {
						// resizing according to height
						float currentRatio = (float) desiredHeight
								/ originalHeight;
						newWidth = (int) (currentRatio * originalWidth);
						newHeight = desiredHeight;
					} else if (ratio > 0.75f) {
						// resizing according to width
						newHeight = (int) ((float) desiredWidth / originalWidth * originalHeight);
						newWidth = desiredWidth;

					} else {// exactly 3:4
						newWidth = desiredWidth;
						newHeight = desiredHeight;
					}
				} else {
					newWidth = originalWidth;
					newHeight = originalHeight;
				}

				new BitmapLoader(getActivity());

				// The sample size comes from the target size, so the second decode reads a reduced
				// image.
				options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
						newWidth, newHeight);

				options.inJustDecodeBounds = false;
				options.inDither = false; // Disable Dithering mode
				options.inPurgeable = true; // pixel memory may be reclaimed when
											// the system needs memory
				options.inInputShareable = true; // keep a reference to the input
													// so the bitmap can be decoded
													// again
				options.inTempStorage = new byte[16 * 1024];
				try {
					// If the decode runs out of memory, the error is printed and bitmap stays null
					// from the bounds-only decode.
					bitmap = BitmapFactory.decodeFile(path, options);
				} catch (OutOfMemoryError exception) {
					exception.printStackTrace();
				}

				Bitmap scaledBitmap = null;

				try {
					scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError exception) {
					exception.printStackTrace();
				}
				// After the real decode, outWidth and outHeight hold the sampled size, so these
				// ratios stretch the decoded bitmap exactly to newWidth by newHeight; for example,
				// a 1224-wide decode sampled by 2 reads 612 wide, giving ratioX 1.
				float ratioX = (float) newWidth / (float) options.outWidth;
				float ratioY = (float) newHeight / (float) options.outHeight;
				float middleX = newWidth / 2.0f;
				float middleY = newHeight / 2.0f;

				Matrix scaleMatrix = new Matrix();
				scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

				Canvas canvas = new Canvas(scaledBitmap);

				canvas.setMatrix(scaleMatrix);
				// Drawn centred at the middle point, so scaling around that same point fills the
				// target bitmap.
				canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
						middleY - bitmap.getHeight() / 2, new Paint(
								Paint.FILTER_BITMAP_FLAG));
				try {

					ExifInterface exif = new ExifInterface(path);
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					Log.d("EXIF", "Exif: " + orientation);
					Matrix matrix = new Matrix();
					// For 90 and 270 the rotated result has width and height swapped; any other
					// tag leaves the matrix as identity, and the bitmap is still copied.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						matrix.postRotate(90);
						Log.d("EXIF", "Exif: " + orientation);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						matrix.postRotate(180);
						Log.d("EXIF", "Exif: " + orientation);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						matrix.postRotate(270);
						Log.d("EXIF", "Exif: " + orientation);
					}

					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
							scaledBitmap.getWidth(), scaledBitmap.getHeight(),
							matrix, true); // rotating bitmap
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmaps.add(scaledBitmap);

			}
			return bitmaps;

		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... uris) {
			// The varargs are ignored; the paths come from the activity's static list.
			return loadScaledBitmaps(Collage_MainActivity.selectedImagePaths);

		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Template values assume a 768x1280 screen; at 1080 pixels wide, scaleX is 1.40625, so
			// posX 100 becomes 140.
			scaleX = screenWidth / 768f;
			scaleY = screenHeight / 1280f;
			itemViews = new ArrayList<View>();
			stickerItems = new ArrayList<ImageLayer>();
			for (int i = 0; i < result.size(); i++) {

				// Each decoded bitmap takes the template entry at its own index, so the template
				// needs at least as many entries as there are bitmaps.
				int x = Integer.parseInt(photoInfos.get(i).get("posX"));
				int y = Integer.parseInt(photoInfos.get(i).get("posY"));
				int width = Integer.parseInt(photoInfos.get(i).get("width"));
				int height = Integer.parseInt(photoInfos.get(i).get("height"));
				float angle = Float.parseFloat(photoInfos.get(i).get("angle"));
				x = (int) (x * scaleX);
				y = (int) (y * scaleY);
				width = (int) (width * scaleX);
				height = (int) (height * scaleY);
				Log.i("posX", "" + scaleX * x + "," + y + "," + width + ","
						+ height);
				ImageLayer imageLayer = new ImageLayer(getActivity(), width,
						height, getActivity(), x, (int) (y + screenWidth / 10));
				imagesContainer.addView(imageLayer);
				imageLayer.loadBitmap(result.get(i), x, y, width, height, angle);
				stickerItems.add(i, imageLayer);
				itemViews.add(i, imageLayer);

				// after the last photo, add a logo sticker placed by photo count
				if (i == result.size() - 1) {
					if (result.size() == 2) {
						int tX = (int) (0 * scaleX), tY = (int) (0 * scaleY), tWidth = (int) (379 * scaleX), tHeight = (int) (379 * scaleY);
						imageLayer = new ImageLayer(getActivity(), tWidth,
								tHeight, getActivity(), tX, (int) (tY + screenWidth / 10));
						imagesContainer.addView(imageLayer);

						imageLayer.loadBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.logo_sticker1), tX, tY, tWidth,
								tHeight, angle);
						// Inserted after the last photo, the logo becomes the last entry, so edits
						// and sticker backgrounds target it; it also reuses the last photo's
						// angle.
						stickerItems.add(i + 1, imageLayer);
						itemViews.add(i + 1, imageLayer);
					} else if (result.size() == 3) {
						int tX = (int) (389 * scaleX), tY = (int) (389 * scaleY), tWidth = (int) (379 * scaleX), tHeight = (int) (379 * scaleY);
						imageLayer = new ImageLayer(getActivity(), tWidth,
								tHeight, getActivity(), tX, (int) (tY + screenWidth / 10));
						imagesContainer.addView(imageLayer);

						imageLayer.loadBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.logo_sticker2), tX, tY, tWidth,
								tHeight, angle);
						stickerItems.add(i + 1, imageLayer);
						itemViews.add(i + 1, imageLayer);
					} else if (result.size() == 4) {
						int tX = (int) (259 * scaleX), tY = (int) (259 * scaleY), tWidth = (int) (250 * scaleX), tHeight = (int) (250 * scaleY);
						imageLayer = new ImageLayer(getActivity(), tWidth,
								tHeight, getActivity(), tX, (int) (tY + screenWidth / 10));
						imagesContainer.addView(imageLayer);

						imageLayer.loadBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.logo_sticker3), tX, tY, tWidth,
								tHeight, angle);
						stickerItems.add(i + 1, imageLayer);
						itemViews.add(i + 1, imageLayer);
					} else if (result.size() == 5) {
						int tX = (int) (259 * scaleX), tY = (int) (0 * scaleY), tWidth = (int) (250 * scaleX), tHeight = (int) (379 * scaleY);
						imageLayer = new ImageLayer(getActivity(), tWidth,
								tHeight, getActivity(), tX, (int) (tY + screenWidth / 10));
						imagesContainer.addView(imageLayer);
						imageLayer.loadBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.logo_sticker4), tX, tY, tWidth,
								tHeight, angle);
						stickerItems.add(i + 1, imageLayer);
						itemViews.add(i + 1, imageLayer);
					}

				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

	}

}
