/*
 * Holds constants keyed by a two-letter marketplace code: store-listing links for a phone app and
 * a tablet app, a closure image link, and the two app package names. The fields are public static
 * but not final, so any code can reassign them.
 */
package com.amazon.buyvip.Util;

public class StringUtil {

    //marketplaces
    public static String DE_MARKETPLACE = "DE";
    /**
     * The links below use the lowercase form of each code as their language parameter, so "IT"
     * pairs with "hl=it".
     */
    public static String ES_MARKETPLACE = "ES";
    public static String IT_MARKETPLACE = "IT";

    //phone shop url
    public static String DE_PHONE_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.mShop.android.shopping&hl=de";
    /**
     * The phone listings differ only in the language parameter, and each names the package held in
     * MSHOP_PACKAGE_PHONE.
     */
    public static String ES_PHONE_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.mShop.android.shopping&hl=es";
    public static String IT_PHONE_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.mShop.android.shopping&hl=it";

    //tablet shop url
    public static String DE_TAB_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.windowshop&hl=de";
    /**
     * The tablet listings name the package held in MSHOP_PACKAGE_TABLET.
     */
    public static String ES_TAB_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.windowshop&hl=es";
    public static String IT_TAB_MSHOP = "https://play.google.com/store/apps/details?id=com.amazon.windowshop&hl=it";

    //shutdown image url for each marketplace
    public static String DE_CLOSURE_IMAGE_URL = "https://s3.eu-central-1.amazonaws.com/bv.mobile.shutdown/DE_phase2_APP_Initialmsg.png";
    /**
     * The images share one folder and differ only by the marketplace-code prefix of the file name.
     */
    public static String ES_CLOSURE_IMAGE_URL = "https://s3.eu-central-1.amazonaws.com/bv.mobile.shutdown/ES_phase2_APP_Initialmsg.png";
    public static String IT_CLOSURE_IMAGE_URL = "https://s3.eu-central-1.amazonaws.com/bv.mobile.shutdown/IT_phase2_APP_Initialmsg.png";

    public static String MSHOP_PACKAGE_PHONE = "com.amazon.mShop.android.shopping";
    public static String MSHOP_PACKAGE_TABLET = "com.amazon.windowshop";

}
