/*
 * Holds a sticker's thumbnail address and image name from one Image element; the id and category
 * arguments are accepted but not kept.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

public class StickerItem {
    String thumbnail;
    String imageName;

    public StickerItem(String imageId, String categoryId, String thumbnail, String imageName) {
        this.thumbnail = thumbnail;
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
