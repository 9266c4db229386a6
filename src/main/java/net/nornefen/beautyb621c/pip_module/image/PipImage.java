package net.nornefen.beautyb621c.pip_module.image;

import java.io.Serializable;

public class PipImage implements Serializable{
    private String imageId;
    private String thumbnail;
    private String maskImage;

    private String imageName;
    public String coordinates;

    public String getImageName() {
        return imageName;
    }

    public void setCategoryId(String string) {

    }

    public String getImageId() {

        return imageId;
    }

    public void setImageName(String string) {
        this.imageName = string;
    }

    public String getThumbnail() {

        return  thumbnail;
    }

    public void setImageId(String string) {
        this.imageId = string;
    }

    public String getMaskImage() {

        return maskImage;
    }

    public void setThumbnail(String string) {
        this.thumbnail = string;
    }

    public void setMaskImage(String string) {
        this.maskImage = string;

    }
}
