/*
 * Serializable frame record, filled either from a stored database row (image id, thumbnail URL,
 * coordinate text) or from bundled drawable resource ids plus coordinate text.
 */
package net.nornefen.beautyb621c.frame_module.model;

import java.io.Serializable;

public class FrameItem implements Serializable {
    public  int thumbResId;
    public  int frameResId;
    public  String coordinates;
    public String imageId;
    public String thumbUrl;

    public String getCoordinates() {
        return coordinates;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

}
