/*
 * Serializable record of one sticker's two int values. StickerAdapter reads order, not resId, as
 * the drawable resource id to display.
 */
package net.nornefen.beautyb621c.sticker.model;

import java.io.Serializable;

public class StickerInfo implements Serializable {
    private int resId;

    private int order;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setLabel(String label) {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
