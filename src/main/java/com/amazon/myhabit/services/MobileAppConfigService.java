package com.amazon.myhabit.services;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.utils.WeblabClient;

import org.json.JSONObject;

/**
 * Loads the app config and syncs the clock with the server; listeners receive only null on
 * success.
 */
public class MobileAppConfigService extends BaseServiceUsingRawResponse<Void> {

    /**
     * 5 * 60 = 300 seconds.
     */
    public final static int DEFAULT_MAXAGE_SECONDS = 5 * 60;

    public MobileAppConfigService() {
        this.serviceName = ServiceLocator.MobileAppConfigService;
    }

    @Override
    protected void addParameters() {
        String weblabIds = WeblabClient.getWeblabIdString();
        // The weblabIds parameter is omitted when there are no ids.
        if (weblabIds.length() > 0) {
            addParameter("weblabIds", weblabIds);
        }
    }

    @Override
    public String getMetricType()
    {
        return "AppConfigRetrievalError";
    }

    /**
     * Throws if "system" or "master_time" is missing, in which case the global time fields stay
     * unchanged.
     */
    @Override
    protected void processResult(String rawResponseResult) throws Exception {

        // set the time when the server reponse is received
        final long requestEndTime = System.currentTimeMillis();

        //convert string into JSON Object
        final JSONObject jsonRootObject =  new JSONObject(rawResponseResult);

        //extract system object for masterTime
        JSONObject systemObject =  jsonRootObject.getJSONObject( "system") ;

        //set the server master time
        ApplicationEx.SERVER_TIME = systemObject.getLong("master_time");

        //set the time difference client and server
        ApplicationEx.TIME_DIFF_SERVER_CLIENT = (requestEndTime - ApplicationEx.SERVER_TIME);

        MobileConfigItem mobileConfigItem = new MobileConfigItem();

        mobileConfigItem.deserializeJSON(jsonRootObject);
        postResultToUI(null);
    }
}
