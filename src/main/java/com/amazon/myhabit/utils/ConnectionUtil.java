/*
 * Answers connectivity questions through the system ConnectivityManager: a Wi-Fi-specific check,
 * and a three-way status of the active network that isConnected reduces to a boolean.
 */
package com.amazon.myhabit.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {
    public static boolean isWIFIConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at the Wi-Fi network rather than the active one; a null info yields false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
    
    /**
     * Reports whether the active network is connected, still connecting, or absent.
     */
    public static NetworkConnectionStatus networkConnectionStatus(Context context)
    {
        NetworkInfo netInfo = getActiveNetworkInfo(context);
        
        // No active network (null), or one neither connected nor connecting, gives NotConnected;
        // connecting but not yet connected gives Connecting.
        return (null != netInfo && netInfo.isConnectedOrConnecting()
                ? (netInfo.isConnected() ? NetworkConnectionStatus.Connected : NetworkConnectionStatus.Connecting)
                : NetworkConnectionStatus.NotConnected);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the system has no active network.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo;
    }
    
    public static boolean isConnected(Context appContext) {
        return networkConnectionStatus(appContext) == NetworkConnectionStatus.Connected;
    }
    
}
