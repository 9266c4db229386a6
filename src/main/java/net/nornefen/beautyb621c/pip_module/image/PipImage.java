/*
 * Holds one image record as fetchImages fills it from parsed XML: id, thumbnail, mask image and
 * name through getters and setters, and a coordinates string through a public field.
 */
package net.nornefen.beautyb621c.pip_module.image;

import java.io.Serializable;

public class PipImage implements Serializable{
    private String imageId;
    private String thumbnail;
    private String maskImage;

    private String imageName;
    /**
     * Public and without accessors, so fetchImages and other callers assign it directly.
     */
    public String coordinates;

    public String getImageName() {
        return imageName;
    }

    public void setCategoryId(String categoryId) {

    }

    public String getImageId() {

        return imageId;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getThumbnail() {

        return  thumbnail;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getMaskImage() {

        return maskImage;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;

    }
}
