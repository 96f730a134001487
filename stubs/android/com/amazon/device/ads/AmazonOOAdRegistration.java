/*
 * Plain stand-in for the ad SDK's app registration (com.amazon.device.ads), which no registry
 * serves. It keeps the values it is given and logs the registration; it contacts no ad service.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AmazonOOAdRegistration {

    /** The marketplace an app authenticates with; the names are those of the app's marketplaces. */
    public enum AdDomain {
        US, DE, ES, IT
    }

    private static String appName;
    private static String appKey;
    private static AdDomain authenticationDomain;

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAuthenticationDomain(AdDomain domain) {
        authenticationDomain = domain;
    }

    public static void registerApp(Context context) {
        Log.d("AmazonOOAdRegistration", "Registered " + context.getPackageName() + " as " + appName
                + " (key " + (appKey == null ? "unset" : "set") + ") in " + authenticationDomain);
    }
}
