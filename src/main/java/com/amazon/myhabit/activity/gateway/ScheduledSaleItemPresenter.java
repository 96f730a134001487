/*
 * Builds a grid tile for a scheduled sale by overriding methods of SaleGridItemPresenter with
 * choices read from a ScheduledEventTileData. The tile data sets tiles per row for the superclass
 * and controls title display, padding on each axis and image aspect ratio, while the prime badge
 * and background resource are turned off.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.pojos.ScheduledEventTileData;
import com.amazon.quarterdeck.R;

import java.util.List;

public class ScheduledSaleItemPresenter extends SaleGridItemPresenter implements View.OnClickListener {
	
	private ScheduledEventTileData eventTileData;

	public ScheduledSaleItemPresenter(Context context, int position, View gridView, ViewGroup parent, List<SalePOJO> saleDataList, OnSaleItemClickListener listener, SaleListItemViewVisitor visitor, ScheduledEventTileData tileData){
		super(context, position, gridView, parent, tileData.getNumTilesPerRow(), saleDataList, listener, visitor);
		this.eventTileData = tileData;
	}

	@Override
	protected void configurePrimeBadge(ViewHolder viewHolder) {
		// Do Nothing
	}

	@Override
	public String getSaleDescription(SalePOJO saleData) {
		String saleTitle = saleData.getSaleTitle();
		// Yields an empty string, not null, when the tile data hides titles or the sale has no
		// title.
		if(!eventTileData.shouldDisplayTitle() || saleTitle == null){
			saleTitle = "";
		}
		return saleTitle;
	}

	@Override
	public String getImageUrl(SalePOJO saleData) {
		return saleData.getScheduledImageUrl();
	}

	@Override
	protected int getHorizontalMargin() {
		// Each axis gets either the shared scheduled-grid padding dimension or zero.
		return (eventTileData.hasHorizontalPadding())? getMargin() : 0;
	}

	@Override
	protected int getVerticalMargin() {
		return (eventTileData.hasVerticalPadding())? getMargin() : 0;
	}

	@Override
	protected double getImageRatio() {
		// Doubles keep the fraction, so an original width of 600 and height of 400 gives 1.5.
		return (double) eventTileData.getOriginalImageWidth()/ (double)eventTileData.getOriginalImageHeight();
	}

	@Override
	protected int getImageBackgroundResource() {
		//No background resource for these tiles
		return 0;
	}

	private int getMargin() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.gateway__gridview_scheduled_padding);
	}

	@Override
	public QuarterdeckImage.ImageSource getImageSource() {
		return QuarterdeckImage.ImageSource.GATEWAY_SCHEDULED_SALE;
	}
	
}
