/*
 * Fetches a single private sale by its id through the JSONP base, which parses the body into
 * SalesAndMetadata. It preprocesses the sale list the same way GetAllPrivateSalesService does,
 * then posts the first sale to the UI.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.entities.gateway.SalesAndMetadata;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.validation.ArgumentsValidator;

import java.util.List;

public class GetPrivateSaleService extends BaseServiceJSONP<SalePOJO, SalesAndMetadata> {
    private final static String TAG = "GetPrivateSaleService";

    private String privateSaleId;

    public GetPrivateSaleService(String privateSaleId) {
        super(SalesAndMetadata.class);
        // A null id is rejected at construction, before any request is built.
        ArgumentsValidator.isNotNull("privateSaleId", privateSaleId);
        this.serviceName = ServiceLocator.GetPrivateSaleService;
        this.privateSaleId = privateSaleId;
    }

    @Override
    protected void addParameters() {
        addParameter("sale", privateSaleId);
    }

    @Override
    protected void processJsonResult(SalesAndMetadata sale) {

        List<SalePOJO> sales = sale.getSales();
        // A non-null list of any size other than one is reported but not treated as a failure;
        // processing goes on and the first sale is posted.
        if (sales != null && sales.size() != 1) {
            ApplicationEx.getCurrent().shouldNotHappen("GetPrivateSaleService.processResult we didn't receive exactly 1 sales: %s json: %s", 
                            CollectionPrinter.safePrint(sales), sale);
        }

        GetAllPrivateSalesService.preprocessSalesData(sales);

        postResultToUI(sales.get(0));
    }
}
