/*
 * Product-list request that posts the parsed JSONObject to the UI without storing or converting
 * it.
 */
package com.amazon.myhabit.services;

import org.json.JSONObject;

@Deprecated
public class GetProductListServiceJSON extends GetProductListServiceBase<JSONObject> {

    public GetProductListServiceJSON(String url) {
        super(url);
    }

    @Override
    protected void processJSON(final JSONObject jsonObject) {
        postResultToUI(jsonObject);
    }

}
