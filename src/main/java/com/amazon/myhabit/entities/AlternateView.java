/*
 * Holds the image URLs for one alternate product view. When no zoom image is set, the main image
 * is used as the zoom image.
 */
package com.amazon.myhabit.entities;

import android.text.TextUtils;

public class AlternateView {

    // Fields from serialization
    private String thumbnail;
    private String zoomImage;
    private String image;

    public AlternateView() {}

    public String getThumbnail() {
        return thumbnail;
    }

    public String getZoomImage() {
        // A null or empty zoom image falls back to image. Callers that need to know whether a real
        // zoom image exists should ask hasRealZoomImage().
        return !hasRealZoomImage() ? getImage() : zoomImage;
    }

    public boolean hasRealZoomImage() {
        return !TextUtils.isEmpty(zoomImage);
    }

    public String getImage() {
        return image;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setZoomImage(String zoomImage) {
        this.zoomImage = zoomImage;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
