/*
 * Holds one collage picture with its bounds, scale, flip flag and rotation, which callers read and
 * change through getters and setters.
 */
package net.nornefen.beautyb621c.collage.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class CollageItem {
	
	/**
	 * scale and rotation start at 0 and flipped at false until set.
	 */
	Bitmap bitmap;float scale=0; boolean flipped=false; float rotation=0;
	/**
	 * Kept by reference as given; getBounds returns the same object.
	 */
	RectF bounds;
	
	public CollageItem(Bitmap bitmap, RectF bounds, float scale, boolean flipped, boolean original){
		this.bitmap = bitmap;
		this.bounds = bounds;
		this.scale=scale;
		this.flipped = flipped;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	public void setScale(float scale){
		this.scale = scale;
	}
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	public void setFlipped(boolean flipped){
		this.flipped = flipped;
	}
	public RectF getBounds(){
		return bounds;
	}

	public float getRotation(){
		return rotation;
	}
	public void setRotation(float rotation){
		this.rotation = rotation;
	}

	public float getScale(){
		return scale;
	}
	
	public boolean isFlipped(){
		return flipped;
	}

}
