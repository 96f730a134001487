/*
 * Shared base for product-list requests. It sends the request to the URL given at construction
 * under the product-list service name, strips the padding from the raw response, and hands the
 * parsed JSONObject to the subclass's processJSON.
 */
package com.amazon.myhabit.services;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetProductListServiceBase<TResult> extends BaseServiceUsingRawResponse<TResult> {

    private final String url;

    public GetProductListServiceBase(String url) {
        serviceName = ServiceLocator.GetProductListService;
        this.url = url;
    }

    @Override
    protected String getServiceURL() {
        return url;
    }

    @Override
    protected void processResult(String responseString) throws JSONException {
        // trim padding
        int startPosition = responseString.indexOf("(") + 1;
        // Takes the text after the first '(' and drops the last character: "cb({...})" becomes
        // {...}.
        final String jsonString = responseString.substring(startPosition, responseString.length() - 1);
        processJSON(new JSONObject(jsonString));
    }

    abstract protected void processJSON(final JSONObject json) throws JSONException;
}
