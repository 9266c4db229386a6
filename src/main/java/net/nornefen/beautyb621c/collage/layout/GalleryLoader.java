/*
 * Queries the media store for image file paths, highest ID first; both loaders return the same
 * list.
 */
package net.nornefen.beautyb621c.collage.layout;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The paths of the gallery's images, newest first; empty when there are none.
 */
public class GalleryLoader {

	public static ArrayList<String> loadGalleryImages(Activity activity) {
		ArrayList<String> paths = new ArrayList<String>();
		// try-with-resources closes the cursor; a null cursor or any exception leaves the list
		// empty or partly filled instead of failing.
		try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_data", "_id"}, null, null, "_id DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				paths.add(cursor.getString(cursor.getColumnIndex("_data")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths;
	}

	public static ArrayList<String> loadGalleryImagesLegacy(Activity activity) {
		return loadGalleryImages(activity);
	}
}
