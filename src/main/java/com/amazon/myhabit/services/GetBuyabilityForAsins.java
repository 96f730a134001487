/*
 * Asks the buyability service about a list of ASINs and posts to the UI a map from ASIN to one of
 * the two States. BuyabilityForAsinsListItem builds that map from the JSON response. The same ASIN
 * list serves as the request parameter and is handed to the deserializer.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.entities.BuyabilityForAsinsListItem;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBuyabilityForAsins extends BaseServiceUsingRawResponse<Map<String, GetBuyabilityForAsins.States>> {

    /*
    * The buyablity service returns map of two types - SOLD_OUT and IN_MEMBERS_CARTS.
    */
    public static enum States {
        SOLD_OUT, IN_MEMBERS_CARTS
    }

    /**
     * Kept as given: addParameters joins it, and processResult passes it to the response item.
     */
    private List<String> mParamAsins;

    public GetBuyabilityForAsins(final List<String> pParams) {
        serviceName = ServiceLocator.GetBuyabilityForAsinsService;
        mParamAsins = pParams;
    }

    @Override
    protected void processResult(String rawResponseResult)
            throws JSONException {
        // A malformed response throws JSONException here, before anything is posted.
        JSONObject jsonResponse = new JSONObject(rawResponseResult);
        BuyabilityForAsinsListItem buyabilityForAsinsListItem = new BuyabilityForAsinsListItem();
        buyabilityForAsinsListItem.setmParamAsins(mParamAsins);
        buyabilityForAsinsListItem.deserializeJSON(jsonResponse);

        Map<String, States> soldOutMap = buyabilityForAsinsListItem.getmSoldOutList();

        postResultToUI(soldOutMap);

    }

    /**
     * All ASINs go in a single "asins" parameter, separated by ';'.
     */
    @Override
    protected void addParameters() {
        String buyabilityParams = "";
        for (String currentParam : mParamAsins) {
            buyabilityParams += currentParam + ";";
        }
        // Drops the trailing ';'. Example: [A, B] gives "A;B". An empty list gives an empty
        // string.
        if (buyabilityParams.length() > 0) {
            buyabilityParams = buyabilityParams.substring(0, buyabilityParams.length() - 1);
        }
        addParameter("asins", buyabilityParams);
    }

}
