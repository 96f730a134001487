/*
 * Holds shared constants: string keys for configuration and preference entries, two login cookie
 * names, numeric defaults for the rate-me and search settings, and nested interfaces. The
 * interfaces group the marketplace override values, the metrics defaults with their matching keys,
 * and numeric dialog codes. Fields declared in the nested interfaces are implicitly public, static
 * and final, so they are read as, for example, AppConfig.DialogCodes.SUCCESS.
 */
package com.amazon.myhabit;

/**
 * Application specific static constants.
 */
public class AppConfig {

    //api response attributes
    public static final String TARGET_ENV  = "TARGET_ENV";
	public static final String METRICS_REPORTING = "METRICS_REPORTING";	
	public static final String HOST_URL  = "HOST_URL";
    public static final String MARKETPLACE_OVERRIDE = "HOST_MARKETPLACE_OVERRIDE";
    public static final String IMAGE_CDNS = "imageCDNs";
    public static final String ACTIVE_AB_TEST = "activeABTestAndroid";
    
    public static final String WEBVIEW_WHITELIST = "webviewWhitelist";
    
    public static final String RATEME_SHOW_APPSTART = "showRatemeAppStart";
    public static final String RATEME_SHOW_CHECKOUT = "showRatemeCheckoutCount";
    public static final String RATEME_DECISION = "rateMeDecision";
    public static final String RATEME_APPUSAGECOUNT = "appUsageCount";
    public static final String RATEME_APPUSAGECOUNTWITHORDERS = "appUsageCountWithOrders";
    public static final String RATEME_SALEWINDOWPAST = "saleTimeWindowPast";
    public static final String RATEME_SALEWINDOWFUTURE = "saleTimeWindowFuture";
	public static final String STACK_TRACES_ARE_DISABLED = "stackTracesAreDisabledForAndroid";
    public static final String SHOW_OUTLET = "showOutlet";
	public static final String APP_START_COUNT = "appStartCount";
	public static final String SHOW_SALE_CATEGORIES_COUNT = "showSaleCategoriesCount";
	public static final String SIOSU_FREQUENCY = "siosuFrequency";

	public static final String APP_LOCALE = "appLocale";
    public static final String LOGIN_COOKIE_PROD = "ct-main";
    public static final String LOGIN_COOKIE_DEVO = "x-tacbus";

    //defaults values    
    public static String IMAGE_FOLDER = "/myhabit/images";
	/**
	 * Unlike IMAGE_FOLDER above, these defaults are final. Both sale window defaults are floats;
	 * the past one is negative and the future one is positive.
	 */
	public static final int RATEME_APPUSAGECOUNT_DEFAULT = 21;
	public static final int RATEME_APPUSAGECOUNTWITHORDERS_DEFAULT = 7;
	public static final float RATEME_SALEWINDOWPAST_DEFAULT = -3600;
	public static final float RATEME_SALEWINDOWFUTURE_DEFAULT = 600;
	public static final int DEFAULT_SEARCH_RESULT_PAGE_SIZE = 48;
    
    public interface MARKETPLACE_OVERRIDE_VALUES{
    	final String NA = "";
    	final String MARKETPLACE_OVERRIDE_KEY = "marketplace-id-override";
    }
	    
    /**
     * Each of the seven defaults here has a key of the same name in METRICS_KEYS. The four cache
     * keys there have no default in this interface.
     */
    public interface METRICS_DEFAULT_VALUES{
    	final boolean METRICSENABLED = true;
    	final boolean REPORTERENABLED = true;
    	/**
    	 * 20*1000 evaluates to the int 20000.
    	 */
    	final int REPORTERINTERVAL = 20*1000;  
    	final int REPORTERBATCHSIZE = 100;
    	final int MINLOGLEVEL = 1;
    	final int BUFFERSIZE = 5;
    	final int FILEBATCHSIZE = 50;
	}
    
    public interface METRICS_KEYS{
    	final String METRICSENABLED = "METRICSENABLED";
    	final String REPORTERENABLED = "REPORTERENABLED";
    	final String REPORTERINTERVAL = "REPORTERINTERVAL";
    	final String REPORTERBATCHSIZE = "REPORTERBATCHSIZE";
    	final String MINLOGLEVEL = "MINLOGLEVEL";
    	final String BUFFERSIZE = "BUFFERSIZE";
    	final String FILEBATCHSIZE = "FILEBATCHSIZE";
    	final String MEM_CACHE_SIZE_KB = "memCacheSizeKb";
    	final String DISK_CACHE_SIZE_BYTES = "diskCacheSizeBytes";
    	final String DISK_CACHE_MIN_SIZE_BYTES = "diskCacheMinSizeBytes";
    	final String DISK_CACHE_MAX_FREE_SPACE_TO_USE = "diskCacheMaxFreeSpaceToUse";
	}
    
    /**
     * Custom dialog messaging
     */
    public interface DialogCodes {
    	/**
    	 * The codes are distinct but not consecutive: 6, 9 to 11, 13 and 17 to 19 are not
    	 * assigned. A new code must avoid every value listed here to stay distinguishable.
    	 */
    	int NETWORK_ERROR 				= 1;
    	int DELETE_SINGLE 				= 2;
    	int DELETE_MANY 				= 3;
    	int SERVICE_ERROR 				= 4;
    	int SUCCESS 					= 5;
    	int ADD_TO_WAITLIST 			= 7;
    	int DELETE_ON_NO_SELECTION 		= 8;
    	int TOKEN_LIMIT_EXCEEDED 		= 12;
    	int ADDED_TO_WAITLIST 			= 14;
    	int CUSTOMER_LIMIT_EXCEEDED 	= 15;
    	int ALL_RESERVED_CLAIMED		= 16;
        int UKNOWN_ERROR                = 20;
        int CLIENT_ERROR                = 21;
        int FATAL_MODULE_ERROR   		= 22;
    }

}
