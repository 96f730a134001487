/*
 * Holds one option of a product variation as a plain bean, with display text, status, alt text,
 * image URL and position; toString returns only the display text, or null when it is unset.
 */
package com.amazon.myhabit.entities;

public class Variation {

    private String displayText;

    private String displayStatus;

    private String altText;

    private String imageUrl;

    /**
     * Package-private, unlike the other fields, so code in this package can set it without the
     * setter; it is 0 until set.
     */
    int position;

    public String getDisplayText() {
        return displayText;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    public String getAltText() {
        return altText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return displayText;
    }
}
