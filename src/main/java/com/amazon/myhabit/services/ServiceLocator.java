/*
 * Maps the string identifiers that service classes store in serviceName to two things: the error
 * metric name used when that service fails, and the request path joined to the host. Both lookups
 * match on the identifier's string value, not on its field name. getServicePath also reads a
 * feature flag, so the private-sales path can differ from one call to the next.
 */
package com.amazon.myhabit.services;

import android.util.Log;

import com.amazon.myhabit.features.FeatureChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * To add a service call, add the following:
 * 1) Add a constant for the service identifier
 * 2) Add a case to getServicePath for the API path
 * 3) If the service uses an error metric, add that in serviceErrorMetricName
 */
public class ServiceLocator {
    public static String GetBuyableAsinInfoService = "GetBuyableAsinInfoService";
    public static String GetProductListService = "GetProductListService";
    public static String GetAllPrivateSalesService = "GetAllPrivateSalesService";
    public static String GetPrivateSaleService = "GetPrivateSaleService";
    public static String GetCartService = "GetCartService";
    public static String UpdateCartService = "UpdateCartService";
    public static String DeleteCartService = "DeleteCartService";
    public static String ClickStreamService = "ClickStreamService";
    public static String GetBuyabilityForAsinsService = "GetBuyabilityForAsinsService";
    /**
     * The value differs from the field name, so a lookup must use this field or the string
     * "GetTokenForCustomer", not the text "GetTokenForCustomerService".
     */
    public static String GetTokenForCustomerService = "GetTokenForCustomer";
    /**
     * Value and field name differ here too, so lookups must match "GetProductDetailsService".
     */
    public static String ProductDetailsService = "GetProductDetailsService";
    public static String MetricService = "MetricService";
    public static String MobileAppConfigService = "MobileAppConfigService";
    public static String GetImageService = "GetImageService";
    public static String GetVideoService = "GetVideoService";
    public static String UEDataService = "UEDataService";
    public static String BrowseConfigService = "BrowseConfigService";
    public static String BrowseSearchResultService = "BrowseSearchResultService";
    public static String WeblabHandlerService = "WeblabHandlerService";
    public static String GetCustomerInfoService = "GetCustomerInfoService";
    public static String RegisterMobilePushTokenService = "RegisterMobilePushTokenService";
    public static String ScheduledContentService = "ScheduledContentService";
    public static String GetTimeService = "GetTimeService";

    /**
     * Maps an identifier value to its error metric name. The keys are the field values at class
     * initialization, and the fields are not final, so reassigning one later leaves its old key
     * here. Identifiers with no entry, such as UpdateCartService or GetTimeService, give null from
     * get. UpdateCartService picks its per-operation names in its own getMetricType.
     */
    public static Map<String, String> serviceErrorMetricName = new HashMap<String, String>() {
        {
            put(GetBuyableAsinInfoService, "GetBuyableAsinInfoError");
            put(GetProductListService, "ProductListError");
            put(GetAllPrivateSalesService, "GetAllPrivateSalesError");
            put(GetPrivateSaleService, "GetPrivateSaleError");
            put(GetCartService, "CartGetError");
            put(DeleteCartService, "CartDeleteError");
            put(ClickStreamService, "PostClickStreamError");
            put(UEDataService, "UEDataServiceFailed");
            put(GetBuyabilityForAsinsService, "CartGetBuyabilityForAsinsError");
            put(GetTokenForCustomerService, "GetTokenForCustomerError");
            put(ProductDetailsService, "ProductDataError");
            put(MetricService, "PostMetricError");
            put(MobileAppConfigService, "AppConfigRetrievalError");
            put(GetImageService, "ProductImageError");
            put(GetVideoService, "VideoDownloadError");
            put(WeblabHandlerService, "WeblabError");
            put(ScheduledContentService, "ScheduledContentError");
        }
    };

    /**
     * Finds the path by calling equals on each constant with the argument, so a null argument
     * matches nothing and yields "". Most paths are API_URL plus a method name; for example,
     * GetCartService gives "/request/getTokensCartFlavor". MobileAppConfigService,
     * WeblabHandlerService and ScheduledContentService instead return their own leading-slash
     * paths, with no "/request/" prefix.
     */
    public static String getServicePath(String servicePathName) {
        String path;

        if (GetBuyableAsinInfoService.equals(servicePathName)) {
            path = Services.API_URL + Services.BUYABLE_ASIN_INFO;
        } else if (GetBuyabilityForAsinsService.equals(servicePathName)){
            path = Services.API_URL + Services.BUYABILITY_FOR_ASIN;
        } else if (GetTokenForCustomerService.equals(servicePathName)){
            path = Services.API_URL + Services.GET_TOKEN_FOR_CUSTOMER;
        } else if (GetAllPrivateSalesService.equals(servicePathName)) {
            // The flag is read on every call: enabled gives
            // "/request/getAllPrivateSalesNoAsinInfo", and disabled gives
            // "/request/getAllPrivateSales".
            String apiMethod = FeatureChecker.isGetAllPrivateSalesNoAsinInfoEnabled()
                               ? Services.ALL_PRIVATE_SALES_NO_ASIN_INFO
                               : Services.ALL_PRIVATE_SALES;

            path = Services.API_URL + apiMethod;
            Log.d(GetAllPrivateSalesService.class.getSimpleName(), "Get All Private Sale API URL: " + path);
        } else if (GetPrivateSaleService.equals(servicePathName)) {
            path = Services.API_URL + Services.PRIVATE_SALE;
        } else if (GetCartService.equals(servicePathName)) {
            path = Services.API_URL + Services.GET_CART;
        } else if (UpdateCartService.equals(servicePathName)) {
            path = Services.API_URL + Services.UPDATE_CART;
        } else if (DeleteCartService.equals(servicePathName)) {
            path = Services.API_URL + Services.DELETE_CART;
        } else if (ClickStreamService.equals(servicePathName)) {
            path = Services.API_URL + Services.CLICKSTREAM_URL;
        } else if (MobileAppConfigService.equals(servicePathName)) {
            path = Services.MOBILE_APP_CONFIG;
        } else if (BrowseConfigService.equals(servicePathName)) {
            path = Services.API_URL + Services.BROWSE_CONFIG_URL;
        } else if (BrowseSearchResultService.equals(servicePathName)) {
            path = Services.API_URL + Services.BROWSE_SEARCH_RESULT_URL;
        } else if (WeblabHandlerService.equals(servicePathName)) {
            path = Services.WEBLAB_HANDLER;
        } else if (GetCustomerInfoService.equals(servicePathName)) {
            path = Services.API_URL + Services.CUSTOMER_INFO;
        } else if (RegisterMobilePushTokenService.equals(servicePathName)) {
            path = Services.API_URL + Services.REGISTER_MOBILE_PUSH_TOKEN;
        } else if (ScheduledContentService.equals(servicePathName)) {
            path = Services.SCHEDULED_CONTENT;
        } else if (GetTimeService.equals(servicePathName)) {
            path = Services.API_URL + Services.TIME_URL;
        } else {
            // Identifiers with no branch, namely GetProductListService, ProductDetailsService,
            // MetricService, GetImageService, GetVideoService and UEDataService, land here with an
            // empty path. UEDataService builds its own path by overriding getServicePath.
            path = "";
        }

        return path;
    }
}
