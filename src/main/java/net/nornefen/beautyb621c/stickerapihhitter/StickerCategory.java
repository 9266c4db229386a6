/*
 * Holds a category's id and display name; the thumbnail and image count arguments are accepted but
 * not kept.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

public class StickerCategory {
    String categoryId;
    String categoryName;

    public StickerCategory(String categoryId, String categoryName, String thumbnail, String
            imageCount) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
