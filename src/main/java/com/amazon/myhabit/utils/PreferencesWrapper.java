/*
 * Wraps one SharedPreferences instance to count app starts and decide when to show a rate-me
 * prompt and the CTA sign-in dialog. incrementAppStartCount bumps the stored count and sets the
 * rate-me flags on chosen multiples; shouldShowRateMeAppStart and shouldShowRateMeCheckout read
 * those flags only when the rate-me feature is on, no decision is stored and no sale starts within
 * the configured window, and the clear methods reset them. Thresholds and windows come from
 * preferences, falling back to AppConfig defaults.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.myhabit.AppConfig;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.services.Services;

/**
 * A central class that wraps all of the preference variables.
 * Preferences are stored in sharedPreferences and as such may be outside the control of the application.
 */

public class PreferencesWrapper {
    
    /**
     * Stored by name() under "rateMeDecision" and read back by hasMadeRateMeDecision.
     */
    public enum RateMeDecision {
        NoDecision,
        Rated,
    	Never
    }
    
    private SharedPreferences prefs;
    /**
     * Divisor for shouldShowCTASignInDialog when "siosuFrequency" is absent.
     */
    static final int DEFAULT_SIOSU_FREQUENCY = 5;
    
    static public PreferencesWrapper getDefaultPreferences(final Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new PreferencesWrapper(prefs);
    }

    public PreferencesWrapper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void incrementAppStartCount()
    {
        int appCount = this.prefs.getInt("appStartCount", 0);
        SharedPreferences.Editor editor = prefs.edit();

        //reset count when the app count reaches 0x7fffffff
        appCount = appCount >= Integer.MAX_VALUE ? 0 : appCount + 1; 
        
        // Both flags are computed from the new count and saved with it in the single commit below,
        // and this method only sets them true; with an "appUsageCount" of 5, counts 5, 10 and 15
        // set showRatemeAppStart.
        if(isValidRateMeAppStartCount(appCount)) {
            editor.putBoolean("showRatemeAppStart", true);
        }

        if(isValidRateMeCheckoutCount(appCount)) {
            editor.putBoolean("showRatemeCheckoutCount", true);
        }

        editor.putInt("appStartCount", appCount).commit();
    }

    public boolean shouldShowCTASignInDialog(final Context context) {
        boolean shouldShowCTASIOSUDialog = false;
        if( !Services.isRecognizedCustomer(context) ) {
            int appCount = this.prefs.getInt("appStartCount", -1);
            int siosuFrequency = this.prefs.getInt("siosuFrequency", DEFAULT_SIOSU_FREQUENCY);
            // With the default frequency 5 the dialog shows at counts 2, 7 and 12; a missing count
            // reads as -1, and -1 % 5 is -1, so it does not show.
            shouldShowCTASIOSUDialog = appCount % siosuFrequency == 2;
        }
        return shouldShowCTASIOSUDialog;
    }
    
    public boolean shouldShowRateMeAppStart(Context context, SalesListModel salesListModel)
    {
        return shouldShowRateMeForKey(context, salesListModel, "showRatemeAppStart");
    }
    
    public boolean shouldShowRateMeCheckout(Context context, SalesListModel salesListModel)
    {
        return shouldShowRateMeForKey(context, salesListModel, "showRatemeCheckoutCount");
    }
    
    public void clearShowRateMeAppStart()
    {
        this.prefs.edit().putBoolean("showRatemeAppStart", false).commit();
    }
    
    public void clearShowRateMeCheckout()
    {
        this.prefs.edit().putBoolean("showRatemeCheckoutCount", false).commit();
    }
    
    public void setRateMeDecision(RateMeDecision decision)
    {
        this.prefs.edit().putString("rateMeDecision", decision.name()).commit();
    }
    
    boolean isValidRateMeWindowForSaleList(SalesListModel salesList)
    {
        float windowPast = this.prefs.getFloat("saleTimeWindowPast", AppConfig.RATEME_SALEWINDOWPAST_DEFAULT);
        float windowFuture = this.prefs.getFloat("saleTimeWindowFuture", AppConfig.RATEME_SALEWINDOWFUTURE_DEFAULT);
        // True only when no sale in the list starts within the past/future window.
        return !salesList.isSaleStartingWithinWindow(windowPast, windowFuture);
    }
    
    boolean hasMadeRateMeDecision()
    {
        // An absent key counts as NoDecision.
        String rateMeDecision = this.prefs.getString("rateMeDecision", RateMeDecision.NoDecision.name());
        return RateMeDecision.valueOf(rateMeDecision) != RateMeDecision.NoDecision;
    }
    
    /**
     * @param context Used to check whether the rate me feature is enabled.
     */
    private boolean shouldShowRateMeForKey(Context context, SalesListModel salesListModel, String rateMeKey)
    {
    	boolean result = false;
    	// The stored flag is read only after all three checks pass in this order; a missing flag
    	// reads as false.
    	if(FeatureChecker.isRateMeEnabled(context) // is Rate Me feature enabled?
                && !hasMadeRateMeDecision()
                && isValidRateMeWindowForSaleList(salesListModel)){
    		result = this.prefs.getBoolean(rateMeKey, false);
    		
    	}
        return result;
    }
    
    private boolean isValidRateMeAppStartCount(int appStartCount)
    {
        boolean isValidAppCount = false;
        // A count of 0, reached only through the wrap-around in incrementAppStartCount, never sets
        // the flag.
        if( appStartCount != 0 ){
            int rateMeAppUsageCount = this.prefs.getInt("appUsageCount", AppConfig.RATEME_APPUSAGECOUNT_DEFAULT);

            if( appStartCount % rateMeAppUsageCount == 0 )
            {
                isValidAppCount = true; 
            }
            
        }
        
        return isValidAppCount;
    }

    private boolean isValidRateMeCheckoutCount(int appStartCount)
    {
        int orderCount = this.prefs.getInt("appUsageCountWithOrders", AppConfig.RATEME_APPUSAGECOUNTWITHORDERS_DEFAULT);
        // No zero guard here, so the wrapped count 0 passes, since 0 % n is 0.
        return appStartCount % orderCount == 0;
    }
}
