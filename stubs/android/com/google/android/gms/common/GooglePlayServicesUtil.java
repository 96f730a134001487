/*
 * Plain stand-in for Google Play services' availability check (com.google.android.gms.common),
 * which no registry serves. The stand-in messaging service in com.google.android.gms.gcm is always
 * present, so the check answers SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A disabled service is one the user can turn back on. */
    public static boolean isUserRecoverableError(int errorCode) {
        // Only SERVICE_DISABLED counts here; Play services also treats a missing service or one
        // needing an update as recoverable.
        return errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
