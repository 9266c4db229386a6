/*
 * Tap callback: StickerAdapter passes the clicked row view and its adapter position.
 */
package net.nornefen.beautyb621c.sticker.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int pos);
}
