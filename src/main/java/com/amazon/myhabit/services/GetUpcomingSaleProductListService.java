package com.amazon.myhabit.services;

import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.sales.model.UpcomingSaleProductsPreview;

/**
 * Fetches the product preview of an upcoming sale from the sale's own prefix and URL, not a path
 * built from the service name.
 */
public class GetUpcomingSaleProductListService extends BaseServiceJSONP<UpcomingSaleProductsPreview, UpcomingSaleProductsPreview> {

    private SalePOJO sale;

    /** This constructor will take a valid {@link SalePOJO} as an input to perform Product List service
     * @param sale - this should be non-null */
    public GetUpcomingSaleProductListService(SalePOJO sale) {
        super(UpcomingSaleProductsPreview.class);
        this.serviceName = ServiceLocator.GetProductListService;
        this.sale = sale;
    }

    /** This method will return URL for processing
     * @return - {@link #sale}'s prefix followed by its URL */
    @Override
    protected String getServiceURL() {
        return sale.getPrefix() + sale.getUrl();
    }

    @Override
    protected void processJsonResult(UpcomingSaleProductsPreview salePreview) {
        postResultToUI(salePreview);
    }
}
