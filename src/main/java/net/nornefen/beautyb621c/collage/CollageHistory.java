package net.nornefen.beautyb621c.collage;

import java.util.ArrayList;

import net.nornefen.beautyb621c.collage.view.CollageItem;

/**
 * The items ZoomAdjuster draws, in drawing order (the last one is being edited), and the
 * position at which the next new item is inserted.
 */
public class CollageHistory {
	/**
	 * Static, so items and index are shared by every screen and outlive any one collage until
	 * callers reset them.
	 */
	public static ArrayList<CollageItem> items = new ArrayList<>();
	public static int index = 0;
}
