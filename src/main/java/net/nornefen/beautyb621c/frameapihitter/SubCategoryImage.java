package net.nornefen.beautyb621c.frameapihitter;

/**
 * One online frame of a frame category, as the feed lists it: its id, its category, the thumbnail
 * and full image URLs, and the photo windows ("l:t:r:b[,...]" in frame-image pixels).
 */
public class SubCategoryImage {
    public String id;
    public String subCatId;
    public String thumbnailUrl;
    public String imageUrl;
    public String coordinates;

    /**
     * coordinates is stored as the raw "l:t:r:b[,...]" string; it is not parsed here.
     */
    public SubCategoryImage(String id, String subCatId, String thumbnailUrl, String imageUrl, String coordinates) {
        this.id = id;
        this.subCatId = subCatId;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
        this.coordinates = coordinates;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
