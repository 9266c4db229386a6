/*
 * Editor layer that shows a bitmap in a CollageTouchView. getMainView creates that view once,
 * filling its parent, center-cropped, with touchEnabled off and its maximum width set to the width
 * passed to the constructor. The bitmap setters keep a mutable ARGB_8888 copy in imageBmp and hand
 * the picture to the view when the view already exists.
 */
package net.nornefen.beautyb621c.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.nornefen.beautyb621c.collage.CollageTouchView;

public class ImageLayer extends EditorItem {

    private Bitmap imageBmp;
    public CollageTouchView collageView;



    int layerIndex = 0;

    public ImageLayer(Context context, int width, int height, Activity editorActivity,int x, int y) {
        super(context, width, height, editorActivity,x,y);
        maxWidth = width ;
    }
    int maxWidth;

    @SuppressLint("NewApi")
    public void loadBitmap(Bitmap bm, int surfaceWidth, int surfaceHeight, int bitmapWidth,
                           int bitmapHeight, float scale) {


        // Keeps a mutable ARGB_8888 copy, while the view, if present, is given the caller's own
        // bitmap rather than that copy.
        imageBmp = bm.copy(Bitmap.Config.ARGB_8888,true);

        if (collageView != null)
            collageView.setImageBitmap(bm);


    }




    public void setImageBmp(Bitmap imageBmp) {
        // Unlike loadBitmap, the view gets the copy, and the layer is then redrawn.
        this.imageBmp = imageBmp.copy(Bitmap.Config.ARGB_8888,true);
        if(collageView != null)
            collageView.setImageBitmap(imageBmp);
        invalidate();
    }

    public Bitmap getImageBmp() {
        // Returns null until getMainView has created the view, even if a bitmap was already
        // loaded.
        if(collageView != null)
            return imageBmp;
        return null;
    }

    @Override
    protected void onSaveModeChanged(final boolean isSaveMode) {
        super.onSaveModeChanged(isSaveMode);
    }

    @Override
    public boolean updateSaveMode(final boolean isSaveMode) {
        return super.updateSaveMode(isSaveMode);
    }

    @Override
    public View getMainView() {
        if (collageView != null)
            return collageView;

        // Built lazily on the first call and reused afterwards, so the layout, crop and width
        // limit are applied only once.
        collageView = new CollageTouchView(getContext());
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        collageView.setLayoutParams(llp);
        collageView.touchEnabled = false;
        collageView.setMaxWidth(maxWidth);
        collageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return collageView;
    }

    @Override
    public void setControlItemsHidden(
            final boolean isControlHidden) {
        super.setControlItemsHidden(isControlHidden);
    }
    /**
     * Needs getMainView to have run first, because collageView is used here without a null check.
     */
    public void setCornerRadius(int radius){
        this.collageView.cornerRadius = radius;
        this.collageView.invalidate();
    }



    @Override
    public void setMargin(int margin) {
        super.setMargin(margin);

    }
}
