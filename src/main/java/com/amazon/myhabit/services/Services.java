/*
 * Holds the network settings shared by the service classes. These are the plain and secure host
 * URLs, the user agent, the path and API method constants that ServiceLocator joins into request
 * paths, and the request parameter names. setHost must run before getHost or getSecureHost return
 * anything but an empty string, and setUserAgent must run before getUserAgent, which otherwise
 * throws. isRecognizedCustomer reads the WebView cookies stored for the current host to decide
 * whether an authentication cookie is present, and debug builds check an environment-specific
 * cookie instead.
 */
package com.amazon.myhabit.services;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.quarterdeck.R;

public class Services {
    /**
     * Volatile, so a host set on one thread is seen by others. Both URLs start empty and hold
     * scheme plus host once setHost has run.
     */
    private static volatile String hostUrl = "";
    private static volatile String secureHostUrl = "";
    /**
     * Starts null, and getUserAgent throws until setUserAgent supplies a value.
     */
    private static volatile String userAgent;

    // Urls
    public static final String API_URL = "/request/";
    public static final String LOGIN_URL = "/signin?redirectUrl=/mobileCloseWebviewRedirect";
    public static final String CLOSE_PAGE_REDIRECT_URL = "/mobileCloseWebviewRedirect";
    public static final String ACCOUNT_URL = "/my-account";
    public static final String CHECKOUT = "/checkout";
    public static final String CHECKOUT_URL = CHECKOUT + "/ref=qdm_cscp_btn_po";
    public static final String UEDATA_URL = "/mn/uedata/";
    public static final String REFERRAL_INVITE_URL = "/referralinvite";
    /**
     * Names with no leading slash, like this one and CLICKSTREAM_URL, are appended to API_URL in
     * ServiceLocator. Names starting with "/" are used there as complete paths.
     */
    public static final String BROWSE_CONFIG_URL = "getBrowseData";
    public static final String BROWSE_SEARCH_RESULT_URL = "getSearchResult";
    public static final String WEBLAB_HANDLER = "/weblabHandler";
    public static final String CLICKSTREAM_URL = "clickstream";
    public static final String MOBILE_APP_CONFIG = "/mobileAppConfig";

    public static final String CHECKOUT_CLOSE = "about:close";
    public static final String CLOSE_PAGE_PATH = "/MOBILEAPP-CLOSE-WEBVIEW";

    // API URLs
    public static final String BUYABLE_ASIN_INFO = "getBuyableAsinInfo";
    public static final String BUYABILITY_FOR_ASIN = "getBuyabilityForASINs";
    public static final String GET_TOKEN_FOR_CUSTOMER = "getTokenForCustomer";
    public static final String ALL_PRIVATE_SALES = "getAllPrivateSales";
    public static final String ALL_PRIVATE_SALES_NO_ASIN_INFO = "getAllPrivateSalesNoAsinInfo";
    public static final String PRIVATE_SALE = "getPrivateSale";
    public static final String GET_CART = "getTokensCartFlavor";
    /**
     * ServiceLocator sends the cart-update call to reserveToken and the cart-delete call to
     * updateToken.
     */
    public static final String UPDATE_CART = "reserveToken";
    public static final String DELETE_CART = "updateToken";
    public static final String CUSTOMER_INFO = "getCustomerInfo";
    public static final String REGISTER_MOBILE_PUSH_TOKEN = "registerMobilePushToken";
    /**
     * Unlike its neighbours, this one starts with a slash, and ServiceLocator returns it without
     * the API_URL prefix.
     */
    public static final String SCHEDULED_CONTENT = "/mobileScheduledContent";
    public static final String TIME_URL = "time";

    // Services Parameters
    public interface Parameters {
        /**
         * Query parameter names shared by the service classes; UpdateCartService, for example,
         * sends STATE, ASIN, PRIVATESALEID and UNITS.
         */
        public static final String PLATFORM = "platform";
        public static final String DEVICEID = "deviceId";
        public static final String KEY = "key";
        public static final String ASIN = "asin";
        public static final String CASIN = "cAsin";
        public static final String FLAVOR = "flavor";
        public static final String STATE = "state";
        public static final String PRIVATESALEID = "privateSaleID";
        public static final String UNITS = "units";
        /**
         * The timestamp parameter is named by a single underscore.
         */
        public static final String TIMESTAMP = "_";
        public static final String ASINS = "asins";
        public static final String PAGE = "page";
        public static final String SUBPAGE = "subpage";
        public static final String SI = "si";
        public static final String APPACTION = "appAction";
        public static final String APPACTIONTOKEN = "appActionToken";
        public static final String REC = "rec";
        public static final String SALE = "sale";
        public static final String DEPT = "dept";
        public static final String PUSHTOKEN = "pushToken";
        public static final String SALEID = "saleId";
    }

    public static String getHost() {
        return hostUrl;
    }

    public static void setHost(final String host) {
        final String host_with_beta;

        if (ApplicationEx.isBuyvip && host.equals("www.myhabit.com")) {
            host_with_beta = "de.buyvip.com";
        } else {
            host_with_beta = host;
        }

        hostUrl = "http://" + host_with_beta;
        secureHostUrl = "https://" + host_with_beta;
    }

    public static String getSecureHost() {
        return secureHostUrl;
    }

    /**
     * Throws IllegalStateException, with no message, until setUserAgent has stored a non-null
     * value. Passing null to setUserAgent brings back that state.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            throw new IllegalStateException();
        } else {
            return userAgent;
        }
    }

    public static void setUserAgent(String newUserAgent) {
        userAgent = newUserAgent;
    }

    /**
     * Reads the cookies stored for getHost(), so setHost must have run first, and checks each
     * ";"-separated entry in turn. It returns true at the first entry that qualifies, and false if
     * none does or there is no cookie string. A non-debug build accepts any entry containing
     * "ct-main". The substring test is unaffected by the leading space that split leaves on each
     * entry. The context is used only for resource strings in debug builds.
     */
    public static boolean isRecognizedCustomer(Context context) {
        // Syncs first so the cookie store reflects recent WebView activity before getCookie reads
        // it.
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesString = cookieManager.getCookie(Services.getHost());

        if (cookiesString != null) {
            String[] cookies = cookiesString.split(";");
            for (String cookie : cookies) {
                boolean is_recognized_customer = false;

                if (cookie.contains("ct-main")) {
                    is_recognized_customer = true;
                }

                // In debug builds the environment's result overwrites the "ct-main" check, so for
                // BETA an entry holding only "ct-main" no longer counts.
                if (ApplicationEx.isDebug) {
                    // debug builds check the auth cookie of the target environment instead
                    switch (ApplicationEx.getTargetEnv()) {
                        case MAINLINE_BETA:
                        case BETA:
                            is_recognized_customer = cookie.contains("x-tacbus");
                            break;
                        case MAINLINE_GAMMA:
                        case GAMMA:
                            is_recognized_customer = cookie.contains(context.getString(R.string.auth_cookie_gamma));
                            break;
                        case PROD:
                            is_recognized_customer = cookie.contains("ct-main");
                            break;
                        case CUSTOM:
                            // CUSTOM picks the cookie name from the marketplace override
                            // preference. An override that matches neither resource string leaves
                            // the "ct-main" result from above in place.
                            String host_override = PreferenceManager
                                    .getDefaultSharedPreferences(ApplicationEx.getAppContext())
                                    .getString("HOST_MARKETPLACE_OVERRIDE", "");
                            if (host_override.equals(context.getString(R.string.marketplaceid_devo))) {
                                is_recognized_customer = cookie.contains("x-tacbus");
                            } else if (host_override.equals(context.getString(R.string.marketplaceid_prod))) {
                                is_recognized_customer = cookie.contains(context.getString(R.string.auth_cookie_gamma));
                            }
                    }
                }

                if (is_recognized_customer) {
                    return true;
                }
            }
        }

        return false;
    }
}
