/*
 * Holds the product previews of an upcoming sale, given through the constructor, and can format
 * them as one comma-separated line.
 */
package com.amazon.myhabit.sales.model;

import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.products.models.ProductPreview;

import java.util.List;

public final class UpcomingSaleProductsPreview {
	private String saleId;
	private List<ProductPreview> asins;
	
	public UpcomingSaleProductsPreview() {
		
	}
	
	public UpcomingSaleProductsPreview(List<ProductPreview> asins) {
		this.asins = asins;
	}
	
	/**
	 * Returns the list passed to the constructor, or null when the no-argument constructor was
	 * used.
	 */
	public List<ProductPreview> getProducts() {
		return asins;
	}
	
	public String ToString() {
		return String.format("Preview of sale: %s inlcuding all: {%s}", saleId, CollectionPrinter.printCommaSeparated(asins));
	}
}
