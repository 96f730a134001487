package com.amazon.myhabit.pojos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The banner pojo, used as part of {@link ScheduledContentResponse}
 */
public class ScheduledBanner {

    private Content content;
    private String tag;


    public Content getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    /**
     * An overload, not an override of Object.equals, so collections and Object-typed calls still
     * use identity; only the content HTML is compared, not tag, link or height.
     */
    public boolean equals(ScheduledBanner rhs) {
        if (rhs == null) {
            return false;
        }

        // Two banners with no content are equal; one with and one without are not.
        if (this.content != null || rhs.getContent() != null) {
            if (this.content == null
                    || rhs.getContent() == null
                    || !TextUtils.equals(this.content.getHtml(), rhs.getContent().getHtml())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Defines whether or not the banner is configured, i.e. it exists and has content.
     * @param banner
     * @return True if banner is non-null and has non-null content, false otherwise.
     */
    public static boolean isConfigured(ScheduledBanner banner) {
        return banner != null && banner.getContent() != null;
    }

    /**
     * Container class for the banner's html content, associated link, and height
     */
    public static class Content {

        private String html;
        private String link;
        private int height;

        /**
         * Needs both non-empty HTML and a non-zero height; a missing height in JSON leaves it 0.
         */
        public boolean isNotEmpty() {
            return !TextUtils.isEmpty(getHtml()) && getHeight() != 0;
        }

        public String getHtml() {
            return html;
        }

        public String getLink() {
            return link;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Container class encapsulating the phone and tablet layout of its
     *  child enclosed {@link ScheduledBanner}s, as well as containing a
     *  body with an attribute name of 'default', which defines the fall
     *  back banner layout of the parent {@link ScheduledBanner}.
     *
     *   For fetching the banner to be utilized to display on the client
     *      side, the getPhone or getTablet property should be used to
     *      retrieve the appropriate banner content for display (where
     *      appropriate), otherwise getDefault should be used if no
     *      appropriate client-side (phone, tablet) configurations could
     *      be found (or are properly defined).
     */
    public static class ScheduledBannerTypes {
        private ScheduledBanner phone;
        private ScheduledBanner tablet;

        /**
         * Mapped from the JSON key default, which is a reserved word in Java.
         */
        @SerializedName("default")
        private ScheduledBanner defaultBanner;

        public ScheduledBanner getPhone() {
            return phone;
        }

        public ScheduledBanner getTablet() {
            return tablet;
        }

        public ScheduledBanner getDefault() {
            return defaultBanner;
        }
    }
}
