package com.bramerel.basic.tl.cr.crp.crw.handle;

/**
 * The parts of the crop window a touch can grab: four corners, four edges, or the whole window.
 */
public enum CropHandle {
    /**
     * moveHandle and keepRatio switch on these, so a new constant needs cases there.
     */
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CENTER
}
