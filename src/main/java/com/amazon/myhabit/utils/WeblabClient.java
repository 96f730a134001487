/*
 * Keeps a static cache that maps each weblab id to its treatment. The cache is filled by one
 * GetTreatments request covering every id in weblabIds and is read through getTreatment.
 * clearAndGetTreatmentsNoTrigger empties the cache and starts that request. Its listener swaps in
 * the result, publishes TreatmentChange on the app bus when the map differs, and retries once on
 * failure. Trigger calls are fire-and-forget and are sent only for ids that already have a
 * treatment.
 */
package com.amazon.myhabit.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.services.ServiceListener;
import com.amazon.myhabit.services.WeblabHandler;

import java.util.HashMap;

public class WeblabClient {
    public static final String TAG = "WeblabClient";

    /**
    * Used to decide whether to use small or large gateway images.
    */
    public static final String SMALL_GATEWAY_IMAGES = "QD_SMALL_SALE_IMG_ANDROID_29970";

    /**
     * Used to decide if we should call the new getallprivatesales API.
      */
    public static final String NEW_GET_ALL_PRIVATE_SALES_API =
        "SOFTMO_GET_ALL_PRIVATE_SALES_NO_ASIN_INFO_ANDROID_3_36771";

    public static final String XLARGE_IMAGES = "QD_ANDROID_LARGE_IMAGES_33417";

    public static final String EVENT_BROWSE = "QD_EVENT_BROWSE_ANDROID_V4_38558";

    /**
     * Used to decide if we should show the Prime feature.
     */
    public static final String PRIME = "QTD_PRIME_36246";

    /**
     * Used to decide if we should show the ask for rating tray on the hub.
     */
    public static final String RATEME = "QD_EVENT_RATEME_ANDROID_42161";

    /**
     * The ids are sent in this order, joined into one comma-separated string by getWeblabIdString.
     */
    public static final String[] weblabIds = {
        SMALL_GATEWAY_IMAGES,
        NEW_GET_ALL_PRIVATE_SALES_API,
        XLARGE_IMAGES,
        EVENT_BROWSE,
        PRIME,
        RATEME
    };

    // mapping of weblab id to treatment
    private static HashMap<String, String> treatments = new HashMap<String, String>();

    /**
     * Three ids A, B and C give "A,B,C" with no trailing comma. An empty array gives an empty
     * string, and the fetch is then skipped.
     */
    public static String getWeblabIdString() {
        String idString = "";
        for (String treatmentId : weblabIds) {
            if (idString.length() > 0)
                idString += ",";

            idString += treatmentId;
        }

        return idString;
    }

    /**
     * Helper to retry getting weblabs once
     */
    private static boolean hasRetried = false;

    /** Get all weblab treatments without recording a trigger */
    public static void clearAndGetTreatmentsNoTrigger() {
        // Until the response arrives, getTreatment returns null for every id unless a debug
        // override exists.
        treatments.clear();

        String idString = getWeblabIdString();
        if (idString.length() != 0) {
            WeblabHandler ws = new WeblabHandler(WeblabHandler.Operation.GetTreatments, idString);
            ws.setServiceListener(weblabServiceTreatmentListener);
            ws.run(null, "Application");
        }
    }

    /** Returns the weblab treatment associated with the provided weblab ID */
    public static String getTreatment(String weblabId) {
        // The lookup gives null for unknown ids or before any fetch has completed.
        String treatment = treatments.get(weblabId);

        // In debug builds, a SharedPreferences string stored under the weblab id takes precedence
        // over the fetched value.
        if (ApplicationEx.isDebug) {
            // Override the weblab treatments
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx
                    .getAppContext());
            String weblabOverride = mSharedPreferences.getString(weblabId, null);

            if (weblabOverride != null) {
                treatment = weblabOverride;
            }
        }

        return treatment;
    }

    public static void setTreatments(HashMap<String, String> wltreatments) {
        // The caller's map becomes the cache itself, so later changes the caller makes to it show
        // up in getTreatment.
        treatments = wltreatments;
    }

    /** Trigger a weblab and return the treatment */
    public static String getTreatmentRecordTrigger(String weblabId) {
        // The trigger runs before the read, and triggerForId checks the same cached or overridden
        // treatment on its own.
        triggerForId(weblabId);
        return getTreatment(weblabId);
    }

    public static void triggerForId(String weblabId) {
        // only triggers for valid treatments that the user has cached
        if (weblabId != null && getTreatment(weblabId) != null) {
            // There is no listener, so the outcome of recording the trigger is never observed.
            WeblabHandler service = new WeblabHandler(WeblabHandler.Operation.RecordTrigger, weblabId);
            service.setServiceListener(null);
            service.run(null, "Application");

            Log.d(TAG, "triggering weblab ID: " + weblabId);
        }
    }

    /**
     * ServiceListener for the WeblabHandler get weblab treatments calls
     */
    private static ServiceListener weblabServiceTreatmentListener = new ServiceListener() {

        @Override
        public void onServiceSuccess(String uid, Object context, Object result) {
            // Resetting the flag lets a failure after this success retry once again.
            hasRetried = false;

            updateWeblabTreatments((HashMap<String, String>) result);
        }

        @Override
        public void onServiceFailed(String uid, Object context, Exception exception) {
            // retry once
            if (!hasRetried) {
                // The retry repeats the whole clear-and-fetch. Only the first failure since the
                // last success retries, so a second one leaves the cache as the clear left it.
                clearAndGetTreatmentsNoTrigger();
                hasRetried = true;
            }
        }
    };

    public static void updateWeblabTreatments(HashMap<String, String> newTreatments) {
        // When this follows clearAndGetTreatmentsNoTrigger, the old map is the one that call
        // emptied, so any non-empty result counts as a change.
        HashMap<String, String> oldTreatments = treatments;
        setTreatments(newTreatments);
        if (oldTreatments != null && !oldTreatments.equals(treatments)) {
            ApplicationEx.bus.publish(new WeblabClient.Events.TreatmentChange());
        }
    }

    /**
     * TreatmentChange carries no data, so subscribers must read the new values through
     * getTreatment.
     */
    public static class Events {
        public static class TreatmentChange {

        }
    }
}
