package net.nornefen.beautyb621c.magzine_module.item;

/**
 * One entry of the effect strip (PIP and magazine). A bundled entry has non-zero drawable ids; a
 * downloaded one has an image id and a thumbnail URL, and its files are read from storage.
 */
public class MagazineItem {
    public String coordinates;
    /**
     * Zero means no drawable. loadItems sets these only for bundled entries and leaves them zero
     * for downloaded ones.
     */
    public int thumbDrawable, imageDrawable, maskDrawable;
    private String imageId;
    private String thumbUrl;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
