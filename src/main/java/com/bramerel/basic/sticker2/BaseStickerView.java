package com.bramerel.basic.sticker2;

import android.app.Activity;
import android.content.Context;

import com.bramerel.basic.BasicActivity;

/**
 * Sticker frame for image stickers: the same draggable frame, but registered with the image
 * sticker tool (BasicActivity.imageStickerView) instead of the text editor.
 */
public class BaseStickerView extends StickerView {

    public BaseStickerView(Context context, int width, int height, Activity activity) {
        super(context, width, height, activity);
    }

    /**
     * These hooks reach the tool through BasicActivity.imageStickerView. The activity must be a
     * BasicActivity with the sticker tool open.
     */
    @Override
    protected void onStickerSelected() {
        ((BasicActivity) this.activity).imageStickerView.onViewClicked(getMainView());
    }

    @Override
    protected void onStickerDeleted() {
        ((BasicActivity) this.activity).imageStickerView.setDeletedView(getMainView());
    }

    /**
     * The tool's list holds the inner main view, not this frame.
     */
    @Override
    protected void onStickerAdded() {
        ((BasicActivity) this.activity).imageStickerView.stickerViews.add(getMainView());
    }
}
