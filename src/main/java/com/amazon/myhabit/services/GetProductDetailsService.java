/*
 * Fetches product details from the URL given at construction, strips the padding around the JSON
 * body, and posts the parsed ProductDetails to the UI.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.entities.ProductDetails;
import com.amazon.myhabit.network.HTTPFetcher;
import com.amazon.myhabit.validation.ArgumentsValidator;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailsService extends BaseService<ProductDetails> {

    private final String asinURL;
    private final String saleID;

    public GetProductDetailsService(final URL asinURL, String saleID) {
        ArgumentsValidator.isNotNull("asinURL", asinURL);
        serviceName = ServiceLocator.ProductDetailsService;
        // Stored as a string because getServiceURL returns it as is.
        this.asinURL = asinURL.toString();
        this.saleID = saleID;
    }

    @Override
    protected void addParameters() {
        // The sale id is optional; without it no "sale" parameter is sent.
        if (saleID != null) {
            addParameter("sale", saleID);
        }
    }

    protected String getMetricSource() {
        return "Detail";
    }

    protected String getErrorName() {
        return "ProductDataError";
    }

    @Override
    protected String getServiceURL() {
        return asinURL;
    }


    @Override
    protected void processResult(final HTTPFetcher request) throws JSONException {
        String response = request.getResponseString();

        // trim padding
        int startPosition = response.indexOf("(") + 1;
        // Keeps the text after the first '(' up to, but not including, the last character, so
        // "cb({"a":1})" becomes {"a":1}. With no '(', indexOf gives -1, the start becomes 0, and
        // only the last character is dropped.
        String finalResponse = response.substring(startPosition, response.length() - 1);

        ProductDetails pDetails = new ProductDetails();

        JSONObject mainJsonObj = new JSONObject(finalResponse);
        pDetails.parse(mainJsonObj);

        postResultToUI(pDetails);
    }
}
