package com.amazon.myhabit.pojos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** POJO for a scheduled event tile, used as part of {@link com.amazon.myhabit.pojos.ScheduledContentResponse} */
public class ScheduledEventTileData {

    private List<Content> content;
    private String tag;
    private int numTilesPerRow;
    private int originalImageWidth;
    private int originalImageHeight;
    private boolean hasHorizontalPadding;
    private boolean hasVerticalPadding;
    private boolean displayTitle;


    public List<Content> getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public int getNumTilesPerRow() {
        return numTilesPerRow;
    }

    public int getOriginalImageWidth() {
        return originalImageWidth;
    }

    public int getOriginalImageHeight() {
        return originalImageHeight;
    }

    public boolean hasHorizontalPadding() {
        return hasHorizontalPadding;
    }

    public boolean hasVerticalPadding() {
        return hasVerticalPadding;
    }

    public boolean shouldDisplayTitle() {
        return displayTitle;
    }

    /**
     * Checks that the atwidgets tile exists and has content.
     *
     * @param widget to check
     * @return true if the widget is non-null and its content is non-null
     */
    public static boolean isConfigured(ScheduledEventTileData widget) {
        boolean hasContent = false;
        if (widget != null) {
            hasContent = widget.getContent() != null;
        }

        return hasContent;
    }

    /**
     * Container class for the 'content' json array in the event tile's json result
     *
     * Each instance of this pojo contains the image URL, title, optional sale id
     */
    public static class Content {

        private String image;
        private String link;
        private String title;
        private String saleId;
        private boolean soldOut;

        /**
         * Determines whether or not the content has an image
         *
         * @return true if the image is not empty, false otherwise
         */
        public boolean isValid() {
            if (!TextUtils.isEmpty(image)) {
                return true;
            }

            return false;
        }

        public String getSaleId() {
            return saleId;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public boolean isSoldOut() {
            return soldOut;
        }
    }

    /**
     * Container class encapsulating the phone and tablet tile layout of its
     *  child enclosed {@link com.amazon.myhabit.pojos.ScheduledEventTileData}s, as well as containing a
     *  body with an attribute name of 'default', which defines the fall
     *  back tile layout of the parent {@link com.amazon.myhabit.pojos.ScheduledEventTileData}.
     *
     *   For fetching the tile to be utilized to display on the client
     *  side, the getPhone or getTablet properties should be used to
     *  retrieve the appropriate tile content for display (where
     *  appropriate), otherwise getDefaultTileData should be used if no
     *  appropriate client-side (phone, tablet) configurations could
     *  be found (or content is not properly defined).
     */
    public static class ScheduledEventTileTypes {
        private List<ScheduledEventTileData> phone;
        private List<ScheduledEventTileData> tablet;

        /**
         * Mapped from the JSON key default, which cannot be a Java field name.
         */
        @SerializedName("default")
        private List<ScheduledEventTileData> defaultTileData;

        public List<ScheduledEventTileData> getPhone() {
            return phone;
        }

        public List<ScheduledEventTileData> getTablet() {
            return tablet;
        }

        public List<ScheduledEventTileData> getDefaultTileData() {
            return defaultTileData;
        }
    }
}
