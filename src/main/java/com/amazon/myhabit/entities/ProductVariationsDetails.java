/*
 * Holds the pricing, policy, shipping, delivery-type and bullet data for one product variation, on
 * top of what BuyboxPolicyBase provides. Delivery type is compared against two fixed strings, and
 * getMaterialBullet searches the bullet list by name.
 */
package com.amazon.myhabit.entities;

import java.util.ArrayList;
import java.util.List;

public class ProductVariationsDetails extends BuyboxPolicyBase{

/**
 * These are matched case-sensitively by equals against deliveryType.
 */
private static final String DELIVERYTYPE_THRESHOLD = "threshold";
private static final String DELIVERYTYPE_ENHANCED = "enhanced";
private String variationAsinId;
private Price listPrice;
private Price ourPrice;
private String ppu;
private String returnPolicy;
List<Integer> variationIndices;
private int intlShippingAvailable;
private String hideWaitlist;
private String deliveryType;
/**
 * Starts as an empty list, but the setter can replace it with null.
 */
private List<ChildLevelBullet> childLevelBullets = new ArrayList<ChildLevelBullet>();

public String getVariationAsinId() {
	return variationAsinId;
}
public Price getListPrice() {
	return listPrice;
}
public Price getOurPrice() {
	return ourPrice;
}
public String getPpu() {
	return ppu;
}
public String getReturnPolicy() {
	return returnPolicy;
}
public List<Integer> getVariationIndices() {
	return variationIndices;
}
public void setVariationAsinId(final String variationAsinId) {
	this.variationAsinId = variationAsinId;
}
public void setListPrice(final Price listPrice) {
	this.listPrice = listPrice;
}
public void setOurPrice(final Price ourPrice) {
	this.ourPrice = ourPrice;
}
public void setPpu(final String ppu) {
	this.ppu = ppu;
}
public void setReturnPolicy(final String returnPolicy) {
	this.returnPolicy = returnPolicy;
}
public void setVariationIndices(final List<Integer> variationIndices) {
	this.variationIndices = variationIndices;
}
public int getIntlShippingAvailable() {
	return intlShippingAvailable;
}
public void setIntlShippingAvailable(final int intlShippingAvailable) {
	this.intlShippingAvailable = intlShippingAvailable;
}
public String getHideWaitlist() {
	return hideWaitlist;
}
public void setHideWaitlist(final String hideWaitlist) {
	this.hideWaitlist = hideWaitlist;
}
public String getDeliveryType() {
	return deliveryType;
}
public void setDeliveryType(final String deliveryType) {
	this.deliveryType = deliveryType;
}
public List<ChildLevelBullet> getChildLevelBullets() {
	return childLevelBullets;
}
public void setChildLevelBullets(final List<ChildLevelBullet> childLevelBullets) {
	this.childLevelBullets = childLevelBullets;
}

public boolean isThreshold(){
	// Calling equals on the constant makes a null deliveryType give false rather than throw.
	return DELIVERYTYPE_THRESHOLD.equals(getDeliveryType());
}

public boolean isEnhanced(){
	return DELIVERYTYPE_ENHANCED.equals(getDeliveryType());
}

public boolean isThresholdOrEnhanced(){
	return isThreshold() || isEnhanced();
}

/**
 * Returns the first bullet whose name equals "material" ignoring case, or null when the list is
 * null or has no match.
 */
public ChildLevelBullet getMaterialBullet(){
	if(null != childLevelBullets){
		for(final ChildLevelBullet bullet : childLevelBullets){
			if("material".equalsIgnoreCase(bullet.getName())){
				return bullet;
			}
		}
	}

	return null;
}

}
