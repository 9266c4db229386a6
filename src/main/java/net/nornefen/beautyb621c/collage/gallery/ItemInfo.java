/*
 * Pairs an image path with a selection flag, which starts out false.
 */
package net.nornefen.beautyb621c.collage.gallery;

public class ItemInfo {
	
	public ItemInfo(){
		selected = false;
	}
	
	public String path;
	public boolean selected;
}
