/*
 * Loads a sale's product list and the sale's ASIN data side by side, and reports one combined
 * result to the activity. run starts the product-list request and asks the shared sales list model
 * for the sale; the two answers can arrive in either order. Each callback records its part, and
 * gotSale also publishes the sale's ASIN and CASIN maps globally. callServiceSuccessWhenReady
 * passes the product list on only once both parts are in. A failure of either part goes straight
 * to the activity on its own callback.
 */
package com.amazon.myhabit.services;

import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BrowseListActivity;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.entities.ProductListItem;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.sales.model.SaleModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductListAndSaleInfo implements SalesListModel.GetSaleModelListener, BaseService.Listener<JSONObject> {
    public final String TAG = "GetProductListWhenAsinInfoNotAvailableServiceWrapper";
    
    private final BrowseListActivity activity;
    private final DepartmentKey departmentKey;
    private final String privateSaleId;
    private final String dataURL;
    /**
     * Set by onServiceSuccess; a non-null value means the product-list part has arrived.
     */
    private JSONObject jsonObject;
    /**
     * Set by gotSale after the global ASIN maps are stored.
     */
    private boolean saleReceived;

    public GetProductListAndSaleInfo(DepartmentKey departmentKey, String privateSaleId, String dataURL, BrowseListActivity activity) {
        this.departmentKey = departmentKey;
        this.privateSaleId = privateSaleId;
        this.activity = activity;
        this.dataURL = dataURL;
    }
    
    public void run() {
        
        GetProductListServiceJSON serviceRequest = new GetProductListServiceJSON(dataURL);
        serviceRequest.setServiceListener(this);
        // Runs with no service context, using the activity's metric source.
        serviceRequest.run(null, activity.getMetricSource());

        ApplicationEx.salesListModel.getSaleWithAsins(departmentKey, privateSaleId, this);
    }

    @Override
    public void gotSale(SaleModel sale) {
        Log.d(TAG, "Got sale information for: " + privateSaleId);

        // The maps are stored globally. Readiness is checked through a local flag, not through
        // them.
        ApplicationEx.setAsinsMap(sale.getSale().getAsins());
        ApplicationEx.setCasinsMap(sale.getSale().getCasins());
        saleReceived = true;

        callServiceSuccessWhenReady();
    }

    @Override
    public void failedToGetSale(Exception failure) {
        activity.failedToGetSale(failure);
    }

    @Override
    public void onServiceFailed(String serviceName, Object serviceContext, Exception serviceResult) {
        activity.onServiceFailed(serviceName, serviceContext, serviceResult);
    }

    @Override
    public void onServiceSuccess(String serviceName, Object serviceContext, JSONObject result) {
        Log.d(TAG, "Got product list for: " + privateSaleId);

        jsonObject = result;
        callServiceSuccessWhenReady();
    }
    
    private void callServiceSuccessWhenReady() {
        // Waits for both parts.
        if ((jsonObject != null) && saleReceived) {
            try {
                Log.d(TAG, "Product list and sale info were combined and processed for: " + privateSaleId);
                // Reported under the product-list service name with a null context, as though the
                // activity had run that service itself. Parsing here also writes products and
                // filters to the content provider.
                activity.onServiceSuccess(ServiceLocator.GetProductListService, null, parseJSON(jsonObject));
            } catch (JSONException e) {
                // A parse failure is reported as a failure of the product-list service, not of the
                // sale lookup.
                activity.onServiceFailed(ServiceLocator.GetProductListService, null, e);
            }
        }
    }
    
    /**
     * Delegates to GetProductListService.parseJSON, which stores the rows before returning the
     * item.
     */
    protected ProductListItem parseJSON(final JSONObject jsonObject) throws JSONException {
        return GetProductListService.parseJSON(jsonObject);
    }
}
