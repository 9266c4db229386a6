package com.bramerel.basic;

/**
 * Colours the editor reads with getResources().getColor(), taken from the app's generated R.
 */
public final class ColorRes {
    /**
     * Each value is the app's R id, so renaming the resource there breaks the build here.
     */
    public static final int basicBackgroundColor = net.nornefen.beautyb621c.R.color.basicBackgroundColor;
    public static final int basicLightIconColor = net.nornefen.beautyb621c.R.color.basicLightIconColor;
    public static final int basicLightTextColor = net.nornefen.beautyb621c.R.color.basicLightTextColor;
    public static final int colorAccent = net.nornefen.beautyb621c.R.color.colorAccent;
}
