/*
 * Serializable model of one product in a result list: identifiers, price display strings, images,
 * titles, sale, status, and how the product was discovered. Identity rests on asin alone, so two
 * items with the same asin are equal whatever their other fields hold. isPrime reads the badge
 * list.
 */
package com.amazon.myhabit.pojos;

import com.amazon.myhabit.activity.productdetail.DiscoveryMethod;
import com.amazon.myhabit.entities.Badge;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResultItemMobile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No setter for this list is shown. isPrime reads it and accepts null.
     */
    private List<Badge> badges;
    private String asin;
    private String parentAsin;
    private String displayListPrice;
    private String displayOurPrice;

    private List<String> altImages;
    private String mainImage;
    private boolean hasMoreColors;

    private String productTitle;
    private String shortProductTitle;
    private String contentPath;
    private String saleID;

    private Status status;

    private DiscoveryMethod discoveryMethod;

    /**
     * The SerializedName annotations map the JSON strings Gson reads and writes onto these
     * constants, so renaming a constant leaves the wire value unchanged. For example, the string
     * allReserved becomes IN_MEMBERS_CARTS.
     */
    public enum Status {
        @SerializedName("allReserved")
        IN_MEMBERS_CARTS,
        @SerializedName("soldOut")
        SOLD_OUT,
        @SerializedName("blacklisted")
        BLACKLISTED,
        @SerializedName("available")
        AVAILABLE
    }

    /**
     * Leaves out badges, shortProductTitle, status and discoveryMethod.
     */
    @Override
    public String toString() {
        return "ResultItemMobile [asin=" + asin + ", parentAsin=" + parentAsin + ", displayListPrice="
                + displayListPrice + ", displayOurPrice=" + displayOurPrice + ", altImages="
                + altImages + ", mainImage=" + mainImage + ", hasMoreColors=" + hasMoreColors
                + ", productTitle=" + productTitle + ", contentPath=" + contentPath + ", saleID="
                + saleID + "]";
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public List<String> getAltImages() {
        return altImages;
    }

    public void setAltImages(List<String> altImages) {
        // Stores the given list reference as is.
        this.altImages = altImages;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public boolean isHasMoreColors() {
        return hasMoreColors;
    }

    public void setHasMoreColors(boolean hasMoreColors) {
        this.hasMoreColors = hasMoreColors;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getShortProductTitle() {
        return shortProductTitle;
    }

    public void setShortProductTitle(String shortProductTitle) {
        this.shortProductTitle = shortProductTitle;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getSaleID() {
        return saleID;
    }

    public void setSaleID(String saleID) {
        this.saleID = saleID;
    }

    public String getParentAsin() {
        return parentAsin;
    }

    public void setParentAsin(String parentAsin) {
        this.parentAsin = parentAsin;
    }

    public String getDisplayListPrice() {
        return displayListPrice;
    }

    public void setDisplayListPrice(String displayListPrice) {
        this.displayListPrice = displayListPrice;
    }

    public String getDisplayOurPrice() {
        return displayOurPrice;
    }

    public void setDisplayOurPrice(String displayOurPrice) {
        this.displayOurPrice = displayOurPrice;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Built from asin only, which matches equals. For example, a null asin gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((asin == null) ? 0 : asin.hashCode());
        return result;
    }

    /**
     * Two items are equal when both are exactly this class and their asin values match. Two null
     * asins count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResultItemMobile other = (ResultItemMobile) obj;
        if (asin == null) {
            if (other.asin != null)
                return false;
        } else if (!asin.equals(other.asin))
            return false;
        return true;
    }

    /**
     * Not part of equals, hashCode or toString.
     */
    public void setDiscoveryMethod(DiscoveryMethod discoveryMethod) {
        this.discoveryMethod = discoveryMethod;
    }

    public DiscoveryMethod getDiscoveryMethod() {
        return discoveryMethod;
    }

    /**
     * @return true if this ResultItemMobile's badges contains prime. false otherwise.
     */
    public boolean isPrime() {
        // A null badge list gives false rather than an error.
        return badges != null && badges.contains(Badge.Prime);
    }
}
