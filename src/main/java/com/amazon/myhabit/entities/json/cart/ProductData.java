/*
 * Product details attached to a cart token and read from JSON by Gson: text fields, two Price
 * values, delivery flags and a list of variation maps. getFormattedVariationData turns that list
 * into one display line.
 */
package com.amazon.myhabit.entities.json.cart;

import com.amazon.myhabit.entities.Price;
import com.amazon.myhabit.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ProductData {

    private String thumbnail;
    private String title;
    private String brand;
    private String returnPolicy;
    private Integer intlShippable;
    private String deliveryType;
    private Price listPrice;
    private Price ourPrice;
    private List<Map<String, String>> variationData;

    /**
     * Gson maps the JSON key isDropShip onto this field.
     */
    @SerializedName("isDropShip")
    private boolean dropShip;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    public void setReturnPolicy(String returnPolicy) {
        this.returnPolicy = returnPolicy;
    }

    public Integer getIntlShippable() {
        return intlShippable;
    }

    public void setIntlShippable(Integer intlShippable) {
        this.intlShippable = intlShippable;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Price getListPrice() {
        return listPrice;
    }

    public void setListPrice(Price listPrice) {
        this.listPrice = listPrice;
    }

    public Price getOurPrice() {
        return ourPrice;
    }

    public void setOurPrice(Price ourPrice) {
        this.ourPrice = ourPrice;
    }

    /**
     * Joins each variation map that has both a name key and a value key as "Name: value", with the
     * name passed through StringUtil.toSentenceCase. Pairs are separated by a comma and a space.
     * Maps lacking either key are skipped, and an empty list gives an empty string. Example: three
     * maps where the middle one has only a name yield two pairs with one separator between them.
     */
    public String getFormattedVariationData() {
        String result = "";
        for (Map<String, String> feature : getVariationData()) {
            if (feature.containsKey("name") && feature.containsKey("value")) {
                // The separator goes in only before the second and later pairs, so the result
                // never starts with a comma.
                if (result.length() > 0) {
                    result += ", ";
                }
                String fname = feature.get("name");
                result += StringUtil.toSentenceCase(fname) + ": " + feature.get("value");
            }
        }
        return result;
    }

    public List<Map<String, String>> getVariationData() {
        return variationData;
    }

    public void setVariationData(List<Map<String, String>> variationData) {
        this.variationData = variationData;
    }

    public boolean isDropShip() {
        return dropShip;
    }

    public void setDropShip(boolean dropShip) {
        this.dropShip = dropShip;
    }
}
