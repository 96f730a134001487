/*
 * Sets up GCM push for an activity. It checks a stored compatibility flag and Google Play
 * Services, then reuses the registration id saved in the pushConfig preferences, or registers anew
 * on a background task, and sends the id to the backend. The saved id is tied to the app version
 * code, so an update forces a new registration. A failed Play Services check can persist an
 * incompatibility flag that turns setupPush into a no-op on later launches.
 */
package com.amazon.myhabit.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.services.RegisterMobilePushToken;
import com.amazon.quarterdeck.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Used on devices running any OS besides Kindle Fire OS 
 */
public class GcmPushSupport extends PushSupport {

    private static final String PUSH_CONFIG_FILE = "pushConfig";
    private GoogleCloudMessaging gcm;
    static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String PROPERTY_REG_ID = "registrationId";
    /**
     * Read with a default of true; only storePushIncompatibilityInfo writes it, always as false,
     * so once stored, setupPush stays inert for this install.
     */
    private static final String PROPERTY_PUSH_COMPATIBILITY = "isPushSupportedOnDevice";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Kept from the last setupPush call; checkPlayServices, the preference helpers and the
     * background task read it, so they depend on setupPush having set it.
     */
    private Activity activity;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Written both by setupPush and by the background task.
     */
    private String regid;
    /**
     * Per-instance guard: after one failed Play Services check, later setupPush calls on this
     * instance skip the check.
     */
    boolean googlePlayApkAvailable = true;


    @Override
    public void setupPush(Activity activityWithPush) {
        // Assigned before the checks because isPushCompatibleWithDevice and checkPlayServices read
        // this field rather than the parameter.
        activity = activityWithPush;
        // Short-circuits: a stored incompatibility skips the Play Services check, so no dialog or
        // metric is produced.
        if (isPushCompatibleWithDevice() && googlePlayApkAvailable &&
                checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activityWithPush);
            regid = getRegistrationId(activity);

            // Empty means nothing is stored, or the id was stored for another version code.
            if (TextUtils.isEmpty(regid)) {
                registerIdInBackground();
            } else {
                if (!pushSetupComplete) {
                    sendRegistrationIdToBackend(regid);
                }
            }
        }

    }

    /**
     * Register with Google Cloud for push notifications
     */
    void registerIdInBackground() {

        new RegisterIdAsyncTask().execute();
    }

    /**
     * Returns the stored registration id, or an empty string if there is none or it belongs to another app version
     */
    String getRegistrationId(Context activity) {
        final SharedPreferences prefs = getGCMPreferences(activity);
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(activity);
            // Example: an id saved with version 12 while the installed versionCode is 13 returns
            // empty, which makes setupPush register again.
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private Boolean isPushCompatibleWithDevice() {
        SharedPreferences prefs = getGCMPreferences(activity);
        return prefs.getBoolean(PROPERTY_PUSH_COMPATIBILITY, true);
    }

    /**
     * Store registration Id from GCM for future use
     */
    void storeRegistrationId(Context activity, String regId) {
        final SharedPreferences prefs = getGCMPreferences(activity);
        // The version is saved with the id so getRegistrationId can detect an app update.
        int appVersion = getAppVersion(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private void storePushIncompatibilityInfo(Context activity) {
        final SharedPreferences prefs = getGCMPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_PUSH_COMPATIBILITY, false);
        editor.commit();
    }

    private SharedPreferences getGCMPreferences(Context activity) {
        return activity.getSharedPreferences(PUSH_CONFIG_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean hasPlayServicesSupport = true;

        // Every non-success result ends in false and clears googlePlayApkAvailable; only the
        // dialog branch persists no incompatibility, so a later launch checks again.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                String manufacturer = Build.MANUFACTURER;
                // A device from this manufacturer is marked incompatible at once, without a
                // recovery dialog.
                if (manufacturer.equals("Amazon")) {
                    storePushIncompatibilityInfo(activity);
                    MetricLoggerFactory.getInstance().addCounter("GcmDisabledBecauseAmazon", 1);
                } else if (resultCode != ConnectionResult.SERVICE_DISABLED) {
                    MetricLoggerFactory.getInstance().addCounter("GcmDisabledBecauseServiceDisabled", 1);
                    storePushIncompatibilityInfo(activity);
                } else {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
                    MetricLoggerFactory.getInstance().publishEvent("Application",
                            MetricType.ValidGooglePlayServicesAPKNotFound);
                }
            } else {
                // Unrecoverable errors are published as an event and remembered as
                // incompatibility.
                MetricLoggerFactory.getInstance().publishEvent("Application",
                        MetricType.PushNotSupportedOnDevice);
                storePushIncompatibilityInfo(activity);
            }
            hasPlayServicesSupport = false;
            googlePlayApkAvailable = false;
        }
        return hasPlayServicesSupport;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reported, then rethrown unchecked, so getRegistrationId and storeRegistrationId fail
            // instead of working with a made-up version.
            ApplicationEx.getCurrent().shouldNotHappen("Couldn't Resolve Package Name");
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected RegisterMobilePushToken.Platform getPlatform() {
        return RegisterMobilePushToken.Platform.ANDROID;
    }

    /**
     * Runs the blocking gcm.register network call off the main thread.
     */
    private class RegisterIdAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                if (gcm == null) {
                    // Needed when registerIdInBackground is reached without setupPush having
                    // created the client.
                    gcm = GoogleCloudMessaging.getInstance(activity);
                }
                regid = gcm.register(activity.getString(R.string.google_project_number));

                MetricLoggerFactory.getInstance().publishEvent("Application",
                        MetricType.ReceivedPushTokenFromGCM.name(), "Registration ID acquired from GCM");
                // Stored before sending, so a later launch reuses the id even if the backend call
                // fails, and the still-false setup flag then triggers a resend.
                storeRegistrationId(activity, regid);
                sendRegistrationIdToBackend(regid);
            } catch (IOException ex) {
                // Nothing is stored on failure, so the next setupPush finds an empty id and
                // registers again.
                MetricLoggerFactory.getInstance().publishError("Application",
                        MetricType.GCMRegistrationFailed, "");
                // If there is an error, don't just keep trying to register.
            }
            return msg;
        }
    }

}
