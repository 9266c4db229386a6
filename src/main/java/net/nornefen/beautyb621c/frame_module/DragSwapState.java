/*
 * Static slots that let one FrameItemLayout record its image view, its drawable, its copy view and
 * the copy's bitmap when a drag starts, so the cell that gets the drop can swap contents with it.
 */
package net.nornefen.beautyb621c.frame_module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class DragSwapState {
    public static ImageViewTouch dragSourceView;
    public static Drawable dragDrawable;

    public static ImageView dragTargetView;
    public static Bitmap dragBitmap;
}
