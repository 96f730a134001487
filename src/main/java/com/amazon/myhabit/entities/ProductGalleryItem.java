package com.amazon.myhabit.entities;

/**
 * Plain holder for one gallery entry, either an image or a video, with its thumbnail, zoom image
 * and video URLs and flags.
 */
public class ProductGalleryItem {
    private String thumbnailUrl;
    /**
     * Marks this entry as a video; videoURL and isVideoDownloaded only matter when this is true.
     */
    private boolean isVideo;
    private boolean isVideoDownloaded;
    private String zoomItemURL;
    private String videoURL;
    /**
     * Kept apart from zoomItemURL so callers can tell a real zoom image from a fallback URL placed
     * in that field.
     */
    private boolean hasRealZoomImage;
    
    /**
     * @return the thumbnailUrl
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    /**
     * @param thumbnailUrl the thumbnailUrl to set
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
    /**
     * @return the isVideo
     */
    public boolean isVideo() {
        return isVideo;
    }
    /**
     * @param isVideo the isVideo to set
     */
    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
    /**
     * @return the isVideoDownloaded
     */
    public boolean isVideoDownloaded() {
        return isVideoDownloaded;
    }
    /**
     * @param isVideoDownloaded the isVideoDownloaded to set
     */
    public void setVideoDownloaded(boolean isVideoDownloaded) {
        this.isVideoDownloaded = isVideoDownloaded;
    }
    /**
     * @param zoomItemURL the zoomItemURL to set
     */
    public void setZoomItemURL(String zoomItemURL) {
        this.zoomItemURL = zoomItemURL;
    }
    /**
     * @return the zoomItemURL
     */
    public String getZoomItemURL() {
        return zoomItemURL;
    }
    /**
     * @param videoURL the videoURL to set
     */
    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
    /**
     * @return the videoURL
     */
    public String getVideoURL() {
        return videoURL;
    }
    /**
     * Defaults to false until setHasRealZoomImage is called.
     */
    public boolean hasRealZoomImage() {
        return hasRealZoomImage;
    }
    public void setHasRealZoomImage(boolean hasRealZoomImage) {
        this.hasRealZoomImage = hasRealZoomImage;
    }
}
