/*
 * Holds two bitmaps and a path in static fields so that any code in the process can hand them on
 * through the setters and getters. Each value stays until it is overwritten or the process ends.
 * The remaining static methods read a field from a magazine or pip item and return it under
 * another name.
 */
package net.nornefen.beautyb621c.utils;

import android.graphics.Bitmap;

import net.nornefen.beautyb621c.magzine_module.item.MagazineImage;
import net.nornefen.beautyb621c.magzine_module.item.MagazineItem;
import net.nornefen.beautyb621c.pip_module.image.PipImage;

public class SharedState {

	public static Bitmap secondBitmap;
	public static Bitmap firstBitmap;
	public static String path;
	/**
	 * These four are instance fields, so each SharedState object has its own copy, unlike the
	 * static bitmaps and path.
	 */
	public float cropLeft, cropTop, cropRight, cropBottom;

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		SharedState.path = path;
	}

	public static void setFirstBitmap(Bitmap bitmap) {
		SharedState.firstBitmap = bitmap;
	}

	public static void setSecondBitmap(Bitmap bitmap) {
		SharedState.secondBitmap = bitmap;
	}

	public static Bitmap getFirstBitmap() {
		return firstBitmap;
	}

	public static Bitmap getSecondBitmap() {
		return secondBitmap;
	}

	/**
	 * magzine
	 */
	public static String getMagazineCategoryId(MagazineItem magazineItem) {
		return magazineItem.getImageId();
	}

	public static String getMagazineCategoryName(MagazineItem magazineItem) {
		// Both the name and the label return the item's thumbnail URL.
		return magazineItem.getThumbUrl();
	}

	public static String getMagazineCategoryLabel(MagazineItem magazineItem) {
		return magazineItem.getThumbUrl();
	}

	public static String getMagazineItemId(MagazineImage magazineImage) {
		// The id comes from the image name and the title from the image id. The subtitle comes
		// from the mask image and the URL from the thumbnail.
		return magazineImage.getImageName();
	}

	public static String getMagazineItemTitle(MagazineImage magazineImage) {
		return magazineImage.getImageId();
	}

	public static String getMagazineItemSubtitle(MagazineImage magazineImage) {
		return magazineImage.getMaskImage();
	}

	public static String getMagazineItemUrl(MagazineImage magazineImage) {
		return magazineImage.getThumbnail();
	}

	/**
	 * pip
	 */
	public static String getMagazineItemId(PipImage pipImage) {
		// These overloads apply the same mapping to PipImage. The compiler picks an overload by
		// the argument's static type.
		return pipImage.getImageName();
	}

	public static String getMagazineItemTitle(PipImage pipImage) {
		return pipImage.getImageId();
	}

	public static String getMagazineItemSubtitle(PipImage pipImage) {
		return pipImage.getMaskImage();
	}

	public static String getMagazineItemUrl(PipImage pipImage) {
		return pipImage.getThumbnail();
	}

}
