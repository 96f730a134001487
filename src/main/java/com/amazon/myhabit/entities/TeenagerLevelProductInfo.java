/*
 * Holds a child item's id, alternate views, video URLs and model description.
 */
package com.amazon.myhabit.entities;

import java.util.List;

public class TeenagerLevelProductInfo extends BuyboxPolicyBase {

	private String casinId;
	private List<AlternateView> alternateViewList;
	private String[] videoUrl;
	private String modelDescription;

	public String [] getVideoUrls() {
	    return videoUrl;
	    }

	public void setVideoUrl(final String [] videoUrl) {
	    this.videoUrl = videoUrl;
	}

	public String getCasinId() {
		return casinId;
	}

	public void setCasinId(final String casinId) {
		this.casinId = casinId;
	}

	public List<AlternateView> getAlternateViewList() {
		return alternateViewList;
	}

	public void setAlternateViewList(final List<AlternateView> alternateViewList) {
		this.alternateViewList = alternateViewList;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public void setModelDescription(final String modelDescription) {
		this.modelDescription = modelDescription;
	}

	@Override
	public String toString() {
	    // Builds text such as "X's info" from casinId; a null id gives "null's info".
	    return String.format("%s's info", casinId);
	}
}
