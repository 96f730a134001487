/*
 * A cart entry that Gson fills from JSON, holding product data, the buyable ASIN, units, state,
 * expiry and waitlist or alert details. Identity rests on buyableAsin alone, since equals and
 * hashCode use only that field. Two tokens for the same ASIN in different states therefore count
 * as equal. compareTo orders active tokens first, then by expiry, then by ASIN.
 */
package com.amazon.myhabit.entities.json.cart;

import com.google.gson.annotations.SerializedName;

public class CartToken implements Comparable<CartToken> {
    private ProductData product;
    private String buyableAsin;
    private String privateSaleID;
    private Integer units;
    private String state;
    private Integer version;
    private WaitlistInfo waitlist;
    private AlertInfo alert;
    private String parentAsin;
    /**
     * Gson reads this field from the JSON key expires_at instead of from the field name.
     */
    @SerializedName("expires_at")
    private Long expiresAt;
    private String message;
    private String shipSpeedLabel;
    private Integer maxAllowed;

    public ProductData getProduct() {
        return product;
    }

    public void setProduct(ProductData product) {
        this.product = product;
    }

    public String getBuyableAsin() {
        return buyableAsin;
    }

    public void setBuyableAsin(String buyableAsin) {
        this.buyableAsin = buyableAsin;
    }

    public String getPrivateSaleID() {
        return privateSaleID;
    }

    public void setPrivateSaleID(String privateSaleID) {
        this.privateSaleID = privateSaleID;
    }

    /**
     * An expired token reports one unit whatever units holds; any other state returns the stored
     * count.
     */
    public Integer getUnits() {
        if (isExpired()) {
            return 1;
        }

        return units.intValue();
    }

    public void setUnits(Integer units) {
        this.units = units;
    }

    /**
     * Active means the state is exactly RESERVED or PENDING_CLAIM; every other state, EXPIRED
     * included, counts as inactive.
     */
    public boolean isActive() {
        return getState().equals("RESERVED") || getState().equals("PENDING_CLAIM");
    }

    /**
     * The comparison starts from the literal, so a null state gives false here.
     */
    public boolean isExpired() {
        return "EXPIRED".equals(getState());
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public WaitlistInfo getWaitlist() {
        return waitlist;
    }

    public void setWaitlist(WaitlistInfo waitlist) {
        this.waitlist = waitlist;
    }

    public AlertInfo getAlert() {
        return alert;
    }

    public void setAlert(AlertInfo alert) {
        this.alert = alert;
    }

    public String getParentAsin() {
        return parentAsin;
    }

    public void setParentAsin(String parentAsin) {
        this.parentAsin = parentAsin;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expirationDate) {
        this.expiresAt = expirationDate;
    }

    /**
     * Never returns null: a missing message comes back as the text NULL_MESSAGE.
     */
    public String getMessage() {
        if (message != null) {
            return message;
        } else {
            return "NULL_MESSAGE";
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMaxAllowed() {
        return maxAllowed;
    }

    public void setMaxAllowed(Integer maxAllowed) {
        this.maxAllowed = maxAllowed;
    }

    public String getShipSpeedLabel() {
        return shipSpeedLabel;
    }

    public void setShipSpeedLabel(String shipSpeedLabel) {
        this.shipSpeedLabel = shipSpeedLabel;
    }

    /**
     * Hashes only buyableAsin, matching equals(Object); a null ASIN gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buyableAsin == null) ? 0 : buyableAsin.hashCode());
        return result;
    }

    /**
     * This overload takes a raw ASIN string and does not override equals(Object); it matches when
     * this token's buyableAsin equals the given string.
     */
    public boolean equals(String buyableAsinStrToCompare) {
        return getBuyableAsin().equals(buyableAsinStrToCompare);
    }

    /**
     * Two tokens are equal when they have the same class and their buyableAsin values are both
     * null or equal; every other field is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CartToken other = (CartToken) obj;
        if (buyableAsin == null) {
            if (other.buyableAsin != null) {
                return false;
            }
        } else if (!buyableAsin.equals(other.buyableAsin)) {
            return false;
        }
        return true;
    }

    /**
     * Example: an active token against an inactive one returns -1 whatever the expiry. Two
     * inactive tokens expiring at 5000 and 3000 return 2000, so the later one sorts after. Equal
     * expiry falls back to ASIN order, so B1 comes before B2.
     */
    @Override
    public int compareTo(CartToken tokenToCompare) {
        // 1. active tokens first
        if (this.isActive() && !tokenToCompare.isActive()) {
            return -1;
        } else if (!this.isActive() && tokenToCompare.isActive()) {
            return 1;
        }
        // 2. sort by expires at, ties broken by ASIN
        else if (getExpiresAt().equals(tokenToCompare.getExpiresAt())) {
            return getBuyableAsin().compareTo(tokenToCompare.getBuyableAsin());
        }
        else {
            return (int) (getExpiresAt() - tokenToCompare.getExpiresAt());
        }
    }
}
