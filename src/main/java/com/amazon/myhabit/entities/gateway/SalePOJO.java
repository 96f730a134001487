/*
 * Holds one sale's data: timestamps, departments, products, badges and a nested SaleProps. Several
 * getters derive values instead of returning fields. getPriority prefers a per-department priority
 * over the general one. The image URL getters join the SaleProps prefix to entries of its image
 * maps, and getTitle and getDescription read the primary section of SaleProps. The image and text
 * getters dereference saleProps without a null check, so hasSaleProps is the check to make first.
 */
package com.amazon.myhabit.entities.gateway;

import android.text.TextUtils;

import com.amazon.myhabit.entities.Badge;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.models.DepartmentKey;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SalePOJO implements Serializable {
    private static final long serialVersionUID = 1274940979588958350L;

    public enum SaleType implements Serializable {
        /**
         * Gson maps the JSON value "upcoming" to Upcoming and an empty string to Active.
         */
        @SerializedName("upcoming")
        Upcoming,
        @SerializedName("")
        Active
    }

    private String id;
    /**
     * Boxed, so an absent value stays null and getPriority can fall back past it.
     */
    private Integer priority;
    /**
     * Per-department priorities, used ahead of {@link #priority}
     * {@link #getPriority(com.amazon.myhabit.models.DepartmentKey )}
     */
    private Map<DepartmentKey, Integer> priorityMap;
    private String url;
    /**
     * Read as a flag by isSoldOut: only the value 1 counts as sold out, so 0, 2 or -1 all read as
     * not sold out.
     */
    private int soldOut;
    private int allReserved;
    private SaleProps saleProps;
    private SaleTimeStamp start;
    private SaleTimeStamp end;
    private List<DepartmentKey> departments;
    private Map<String, Asin> asins;
    private Map<String, cAsin> cAsins;
    private boolean isRecommended;
    private String prefix;
    private String scheduledImageUrl;
    private String saleTitle;
    private List<Badge> badges;

    /**
     * isActive treats every value except Upcoming as active, including null when no type was set.
     */
    public SaleType dataType;

    public Map<String, cAsin> getCasins() {
        return cAsins;
    }

    public void setCasins(Map<String, cAsin> casins) {
        this.cAsins = casins;
    }

    public Map<String, Asin> getAsins() {
        return asins;
    }

    public void setAsins(Map<String, Asin> asins) {
        this.asins = asins;
    }

    public List<DepartmentKey> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentKey> departments) {
        this.departments = departments;
    }

    public SaleTimeStamp getStart() {
        return start;
    }

    public void setStart(SaleTimeStamp start) {
        this.start = start;
    }

    public SaleTimeStamp getEnd() {
        return end;
    }

    public void setEnd(SaleTimeStamp end) {
        this.end = end;
    }

    /**
     * Package-private, unlike the other accessors, so only code in this package reads saleProps
     * directly.
     */
    SaleProps getSaleProps() {
        return saleProps;
    }

    public void setSaleProps(SaleProps saleProps) {
        this.saleProps = saleProps;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * With priorityMap {A=3} and priority 7, department A gives 3 and any other department gives
     * 7. With neither set the result is 99. A key mapped to null throws NullPointerException on
     * unboxing.
     */
    public int getPriority(final DepartmentKey dept) {
        if (priorityMap != null && priorityMap.containsKey(dept)) {
            return priorityMap.get(dept);
        } else if (priority != null) {
            return priority;
        } else {
            return 99;
        }
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public boolean isSoldOut() {
        return soldOut == 1;
    }

    public void setSoldOut(int soldOut) {
        this.soldOut = soldOut;
    }

    public int getAllReserved() {
        return allReserved;
    }

    public void setAllReserved(int allReserved) {
        this.allReserved = allReserved;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    /**
     * @return the image prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @param prefix the image prefix
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Map<DepartmentKey, Integer> getPriorityMap() {
        return priorityMap;
    }

    public void setPriorityMap(Map<DepartmentKey, Integer> priorityMap) {
        this.priorityMap = priorityMap;
    }

    /**
     * Leaves out badges, saleTitle, scheduledImageUrl and dataType.
     */
    @Override
    public String toString() {
        return "Sale [" +
                "id=" + id +
                ", priority=" + priority +
                ", priorityMap=" + priorityMap +
                ", url=" + url +
                ", soldOut=" + soldOut +
                ", allReserved=" + allReserved +
                ", saleProps=" + saleProps +
                ", start=" + start +
                ", end=" + end +
                ", departments=" + departments +
                ", asins=" + asins +
                ", cAsins=" + cAsins +
                ", isRecommended=" + isRecommended +
                ", prefix=" + prefix +
                "]";
    }

    /**
     * True only when the small-hero-images feature is on and the mobile image map has a non-empty
     * "smallSale" entry. The feature check runs first, so saleProps is not touched while the
     * feature is off.
     */
    public boolean isSmallSaleImage() {
        return (FeatureChecker.isSmallHeroImages() && saleProps.getMobile().getImgs() != null
                                               && !TextUtils.isEmpty(saleProps.getMobile().getImgs().get("smallSale")));
    }

    /**
     * @return Full mobile image URL for gateways with valid 'mobile' images, otherwise Null
     */
    public String getMobileSaleImageUrl() {
        // Uses the prefix from saleProps, not this object's own prefix field. With small images
        // on, it joins that prefix to "smallSale", otherwise to "sale". It returns null when the
        // mobile map is absent.
        return saleProps.getMobile().getImgs() != null ?
                (isSmallSaleImage() ? (saleProps.getPrefix() + saleProps.getMobile().getImgs().get("smallSale"))
                                    : (saleProps.getPrefix() + saleProps.getMobile().getImgs().get("sale")))
                                    : null;
    }

    /**
     * Follows the same pattern for the "sale" entry of the primary image map; getHeroSmallUrl
     * below reads "heroSmall" from the same map.
     */
    public String getPrimarySaleImageUrl() {
        return (saleProps.getPrimary().getImgs() != null) ?
                (saleProps.getPrefix() + saleProps.getPrimary().getImgs().get("sale")) : null;
    }

    /**
     * @return Full small image URL for gateways with valid 'primary.imgs' images, otherwise Null
     */
    public String getHeroSmallUrl() {
        return (saleProps.getPrimary().getImgs() != null) ?
                (saleProps.getPrefix() + saleProps.getPrimary().getImgs().get("heroSmall")) : null;
    }

    /**
     * Returns true if the sale has Prime Badge
     */
    public boolean isPrime() {
        // A null badge list counts as no badges.
        if (badges == null) {
            return false;
        }

        return badges.contains(Badge.Prime);
    }

    /**
     * Returns the title of this sale.
     */
    public String getTitle() {
        // Comes from the primary section of saleProps, not from the saleTitle field.
        return getSaleProps().getPrimary().getTitle();
    }

    /**
     * Returns the description of this sale.
     */
    public String getDescription() {
        return getSaleProps().getPrimary().getDesc();
    }

    public boolean isActive() {
        return dataType != SaleType.Upcoming;
    }

    public boolean hasSaleProps() {
        return getSaleProps() != null;
    }

    public String getScheduledImageUrl() {
        return scheduledImageUrl;
    }

    public void setScheduledImageUrl(String scheduledImageUrl) {
        this.scheduledImageUrl = scheduledImageUrl;
    }

    public String getSaleTitle() {
        return saleTitle;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }
}
