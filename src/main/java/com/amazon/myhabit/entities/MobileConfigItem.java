/*
 * Applies the app's mobile configuration JSON to process-wide state. deserializeJSON needs both a
 * "system" and an "editorial" object and handles them in order. parseSystemObject copies settings
 * into the default SharedPreferences and into static fields here and in other classes.
 * parseEditorialObject fills the shared message-of-the-day map. parseStringOverrides then installs
 * a merged map of string overrides on ApplicationEx. An instance keeps no state of its own; every
 * result lands in statics or preferences, so a later parse replaces or adds to what an earlier one
 * set.
 */
package com.amazon.myhabit.entities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.myhabit.AppConfig;
import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.myhabit.logging.det.MetricLoggerDet;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.utils.Util;
import com.amazon.myhabit.utils.WeblabClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data entity for the attribute/value pairs of the mobile app configuration.
 */
public class MobileConfigItem implements JSONSerializable {

    private static final String TAG                                  = MobileConfigItem.class.getSimpleName();
    private static final String RATEME_APPUSAGECOUNT_KEY             = "appUsageCount";
    private static final String RATEME_APPUSAGECOUNTWITHORDERS_KEY   = "appUsageCountWithOrders";
    private static final String RATEME_CONFIG_KEY                    = "rateMeConfig";
    private static final String RATEME_SALEWINDOWFUTURE_KEY          = "saleTimeWindowFuture";
    private static final String RATEME_SALEWINDOWPAST_KEY            = "saleTimeWindowPast";
    /**
     * Feature names from the last parsed system object. This is null until the first parse and
     * gets a new list on each parse, so it is empty when the config has no "features" key.
     */
    public static List<String> features;
    /**
     * Both flags are read with optBoolean, so a missing or non-boolean value sets false rather
     * than keeping the earlier value.
     */
    public static boolean isPrimeCustomer;
    public static boolean isLegacyCustomer;
    /**
     * The set is replaced as a whole and never edited in place, so with volatile a reader on
     * another thread sees either the previous complete set or the new one.
     */
    public static volatile Set<String> webviewWhitelist = new HashSet<>();
    /**
     * Keeps its previous value when a config has no "productDataDomain" key.
     */
    public static String productDataDomain = "";

    public MobileConfigItem() {
    }

    @Override
    public JSONObject serializeJSON() throws Exception {

        return null;
    }

    @Override
    public void deserializeJSON(JSONObject jsonObject) throws Exception {
        // getJSONObject throws when "system" or "editorial" is missing, so both are required, and
        // the system object is fully applied before the editorial one is read.
        JSONObject systemObject = jsonObject.getJSONObject("system");
        this.parseSystemObject(systemObject);

        JSONObject editorialObject = jsonObject.getJSONObject("editorial");
        this.parseEditorialObject(editorialObject);

        // This runs last, so the override map is built from both objects after their other
        // settings are in place.
        this.parseStringOverrides(systemObject, editorialObject);
    }

    /**
     * Merges the string overrides of the system and editorial objects; editorial entries win.
     */
    public void parseStringOverrides(JSONObject systemObject, JSONObject editorialObject) throws JSONException {
        // Editorial entries go in second, so on a shared resource id they replace the system text:
        // system {id: "A"} and editorial {id: "B"} give "B".
        Map<Integer, String> stringMap = this.mapStringOverrides(systemObject);
        stringMap.putAll(this.mapStringOverrides(editorialObject));
        // The whole map is swapped in, so overrides from an earlier config that are absent now are
        // dropped.
        ApplicationEx.stringMapping = stringMap;
    }

    /**
     * Maps the "strings" entries of the given object to string resource ids.
     */
    private Map<Integer, String> mapStringOverrides(JSONObject object) throws JSONException {
        Map<Integer, String> stringMap = Util.makeHashMap();
        // A null object yields an empty map, so the caller can merge both results without checks.
        if (object != null) {
            try {
                if (object.has("strings")) {
                    JSONObject s = object.getJSONObject("strings");
                    // processStrings builds its whole map before putAll runs. If it throws,
                    // nothing from this object is added, and the empty map is returned after the
                    // failure is counted and logged.
                    stringMap.putAll(this.processStrings(s));
                }
            } catch (Exception e) {
                MetricLoggerFactory.getInstance().addCounter("StringOverrideParseFailure", 1);
                // The message reads the raw "strings" value with opt, which does not throw.
                Log.e(TAG, "failed to process string overrides: " + object.opt("strings"), e);
            }
        }
        return stringMap;
    }

    /**
     * We will process the system object to set any key values we may need to set in the app
     */
    private void parseSystemObject(JSONObject pSystemObject) throws JSONException {

        // All preference writes below are staged on this one editor and saved together by the
        // commit at the end. If a getter throws JSONException first, none of them is saved, while
        // static settings already made above that point stay in effect.
        SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(
                ApplicationEx.getAppContext()).edit();

        // store image CDNs
        if (pSystemObject.has("ImageCDNs")) {
            JSONArray imageCDNs = pSystemObject.getJSONArray("ImageCDNs");
            List<String> cdns = new ArrayList<>();
            for (int i = 0; i < imageCDNs.length(); i++) {
                // Each entry is cast to String, so a non-string element raises ClassCastException,
                // which propagates out of deserializeJSON.
                cdns.add((String) imageCDNs.get(i));
            }
            QuarterdeckImage.setCDNs(cdns);
        }

        if (pSystemObject.has("siosuFrequency")) {
            preferenceEditor.putInt("siosuFrequency", pSystemObject.getInt("siosuFrequency"));
        }

        if (pSystemObject.has("showSaleCategoriesCount")) {

            preferenceEditor.putBoolean("showSaleCategoriesCount",
                    pSystemObject.getBoolean("showSaleCategoriesCount"));
        }

        if (pSystemObject.has("weblabs")) {
            JSONObject weblabs = pSystemObject.getJSONObject("weblabs");
            HashMap<String, String> treatments = new HashMap<String, String>();
            // Every key is copied, and getString turns a non-string value such as a number into
            // its text form.
            for (Iterator<String> it = weblabs.keys(); it.hasNext();) {
                String key = it.next();
                treatments.put(key, weblabs.getString(key));
            }
            WeblabClient.updateWeblabTreatments(treatments);
        }

        if (pSystemObject.has("productDataDomain")) {
            String domain = pSystemObject.getString("productDataDomain");
            MobileConfigItem.productDataDomain = domain;
        }

        MobileConfigItem.isPrimeCustomer = pSystemObject.optBoolean("isPrimeCustomer");
        MobileConfigItem.isLegacyCustomer = pSystemObject.optBoolean("isLegacyCustomer");

        // A fresh list is made before the key check, so a config without "features" leaves the
        // list empty rather than keeping old names; a caller that still holds the old list keeps
        // its old contents.
        MobileConfigItem.features = new ArrayList<String>();

        if (pSystemObject.has("features")) {
            JSONArray featureList = pSystemObject.getJSONArray("features");
            for (int i = 0; i < featureList.length(); i++) {
                String featureName = featureList.getString(i);
                MobileConfigItem.features.add(featureName);
            }
        }

        if (pSystemObject.has("activeABTestAndroid")) {

            preferenceEditor.putBoolean("activeABTestAndroid",
                    pSystemObject.getBoolean("activeABTestAndroid"));
        }
        // This can only turn stack traces off. A false value leaves the current setting as it is,
        // and any error reading the value is swallowed so it cannot stop the parse.
        if (pSystemObject.has("stackTracesAreDisabledForAndroid")) {
            try {
                if (pSystemObject.getBoolean("stackTracesAreDisabledForAndroid")) {
                    MetricLoggerDet.INSTANCE.stackTracesAreEnabled = false;
                }
            } catch (Throwable ignore) {
            }
        }
        if (pSystemObject.has("showOutlet")) {

            preferenceEditor.putBoolean("showOutlet", pSystemObject.getBoolean("showOutlet"));
        }
        if (pSystemObject.has("metrics")) {
            JSONObject metricsObject = pSystemObject.getJSONObject("metrics");

            if (metricsObject.has("bufferSize")) {
                preferenceEditor.putInt("BUFFERSIZE",
                        metricsObject.getInt("bufferSize"));
            }
            if (metricsObject.has("minLogLevel")) {
                String metricLogLevelString = metricsObject.getString("minLogLevel");
                // getLogLevelValue maps "I" to 1, "W" to 2, "E" to 3 and any other string to 4, so
                // "W" is stored as 2.
                int metricLogLevel = this.getLogLevelValue(metricLogLevelString);
                preferenceEditor.putInt("MINLOGLEVEL", metricLogLevel);
            }
            if (metricsObject.has("saveToFileBatchSize")) {
                preferenceEditor.putInt("FILEBATCHSIZE",
                        metricsObject.getInt("saveToFileBatchSize"));
            }
            // For example, a "reporterInterval" of 30 is stored as 30000.
            if (metricsObject.has("reporterInterval")) {
                // seconds to milliseconds
                preferenceEditor.putInt("REPORTERINTERVAL",
                        metricsObject.getInt("reporterInterval") * 1000);
            }
            if (metricsObject.has("reporterEnabled")) {
                preferenceEditor.putBoolean("REPORTERENABLED",
                        metricsObject.getBoolean("reporterEnabled"));
            }
            if (metricsObject.has("reporterBatchSize")) {
                preferenceEditor.putInt("REPORTERBATCHSIZE",
                        metricsObject.getInt("reporterBatchSize"));
            }
            if (metricsObject.has("collectMetricsEnabled")) {
                preferenceEditor.putBoolean("METRICSENABLED",
                        metricsObject.getBoolean("collectMetricsEnabled"));
            }
        }

        if (pSystemObject.has("diskCacheSizeBytes")) {
            long diskCacheSize = pSystemObject.getLong("diskCacheSizeBytes");
            preferenceEditor.putLong("diskCacheSizeBytes", diskCacheSize);
        }

        if (pSystemObject.has("diskCacheMinSizeBytes")) {
            long mDiskCacheMinSizeBytes = pSystemObject.getLong("diskCacheMinSizeBytes");
            preferenceEditor.putLong("diskCacheMinSizeBytes", mDiskCacheMinSizeBytes);
        }

        if (pSystemObject.has("memCacheSizeKb")) {
            int memCacheSize = pSystemObject.getInt("memCacheSizeKb");
            preferenceEditor.putInt("memCacheSizeKb", memCacheSize);
        }

        if (pSystemObject.has("diskCacheMaxFreeSpaceToUse")) {
            // SharedPreferences has no double type, so the value is narrowed to float and may lose
            // precision.
            double memCacheSize = pSystemObject.getDouble("diskCacheMaxFreeSpaceToUse");
            preferenceEditor.putFloat("diskCacheMaxFreeSpaceToUse", (float) memCacheSize);
        }

        if (pSystemObject.has("webviewWhitelist")) {
            JSONArray whitelist = pSystemObject.getJSONArray("webviewWhitelist");
            Set<String> ss = new HashSet<>();
            for (int i = 0; i < whitelist.length(); i++) {
                ss.add(whitelist.getString(i));
            }
            // The field is assigned only after the new set is fully built, so readers never see a
            // half-filled set.
            MobileConfigItem.webviewWhitelist = ss;
        } else {
            // A missing key is reported, and the previous whitelist is not touched here.
            ApplicationEx.getCurrent().shouldNotHappen(
                    "MobileAppConfig did not have a webviewWhitelist key", false);
        }

        storeRateMeConfig(pSystemObject, preferenceEditor);

        // commit writes synchronously and returns only after the preferences are saved.
        preferenceEditor.commit();
    }

    /**
     * Always writes all four rate-me preferences. Each starts from its AppConfig default and is
     * overridden by any value the "rateMeConfig" object supplies. A config without that object
     * resets all four to defaults, and one with only "appUsageCount": 5 stores 5 there and
     * defaults elsewhere. The window values are doubles narrowed to float for storage.
     */
    private static void storeRateMeConfig(JSONObject pSystemObject, SharedPreferences.Editor pPreferenceEditor)
            throws JSONException {
        float saleWindowPast = AppConfig.RATEME_SALEWINDOWPAST_DEFAULT;
        float saleWindowFuture = AppConfig.RATEME_SALEWINDOWFUTURE_DEFAULT;
        int appUsageCount = AppConfig.RATEME_APPUSAGECOUNT_DEFAULT;
        int appUsageCountWithOrders = AppConfig.RATEME_APPUSAGECOUNTWITHORDERS_DEFAULT;
        if (pSystemObject.has(RATEME_CONFIG_KEY)) {
            JSONObject rateMeObject = pSystemObject.getJSONObject(RATEME_CONFIG_KEY);
            if (rateMeObject.has(RATEME_SALEWINDOWPAST_KEY)) {
                saleWindowPast = (float) rateMeObject.getDouble(RATEME_SALEWINDOWPAST_KEY);
            }
            if (rateMeObject.has(RATEME_SALEWINDOWFUTURE_KEY)) {
                saleWindowFuture = (float) rateMeObject.getDouble(RATEME_SALEWINDOWFUTURE_KEY);
            }
            if (rateMeObject.has(RATEME_APPUSAGECOUNT_KEY)) {
                appUsageCount = rateMeObject.getInt(RATEME_APPUSAGECOUNT_KEY);
            }
            if (rateMeObject.has(RATEME_APPUSAGECOUNTWITHORDERS_KEY)) {
                appUsageCountWithOrders = rateMeObject.getInt(RATEME_APPUSAGECOUNTWITHORDERS_KEY);
            }
        }
        pPreferenceEditor.putFloat("saleTimeWindowPast", saleWindowPast);
        pPreferenceEditor.putFloat("saleTimeWindowFuture", saleWindowFuture);
        pPreferenceEditor.putInt("appUsageCount", appUsageCount);
        pPreferenceEditor.putInt("appUsageCountWithOrders", appUsageCountWithOrders);

    }

    /**
     * Method to map a log level string to an Integer
     */
    private int getLogLevelValue(String pLogLevel) {
        // return the log level val
        return pLogLevel.equals("I") ? 1 : (pLogLevel.equals("W") ? 2 : (pLogLevel.equals("E") ? 3 : 4));
    }

    /**
     * Method to process the editorial object of the json response
     */
    private void parseEditorialObject(JSONObject pEditorialObject) throws JSONException {
        // Any failure in the dynamic message is logged and swallowed, so string overrides are
        // still processed. This covers a missing "scheduling" or "campaign" array or a non-object
        // element. Messages already put into the map before the failure stay there.
        try {
            // get the dynamic message object to process
            if (pEditorialObject != null && pEditorialObject.has("dynamicMessage")) {
                this.processDynamicMessage(pEditorialObject.getJSONObject("dynamicMessage"));
            }
        } catch (Exception e) {

            // Rebuilds the message from the raw "dynamicMessage" value read with opt, which does
            // not throw.
            Log.e(TAG, "fail to process dynamic message data: "
                    + pEditorialObject.opt("dynamicMessage"), e);
        }

    }

    /**
     * Method to process the dynamic message object
     */
    private void processDynamicMessage(JSONObject pDynamicObject) throws JSONException {

        // a map from messageID to an actual scheduling Json object
        Map<String, JSONObject> schedulingJsonObjectMap = new HashMap<String, JSONObject>();

        // a map from campaignID to an actual campaign Json
        Map<String, JSONObject> campaignJsonObjectMap = new HashMap<String, JSONObject>();

        // Both arrays are required, because getJSONArray throws when either is missing.
        JSONArray schedulingElements = pDynamicObject.getJSONArray("scheduling");

        // loop through and build the map
        for (int i = 0; i < schedulingElements.length(); i++) {

            // get the scheduling object and add to the map
            JSONObject schedulingElement = (JSONObject) schedulingElements.get(i);
            // Scheduling entries without "messageId" are skipped, and a repeated id keeps the last
            // entry in array order.
            if (schedulingElement.has("messageId")) {
                schedulingJsonObjectMap.put(schedulingElement.getString("messageId"), schedulingElement);
            }
        }
        JSONArray campaigns = pDynamicObject.getJSONArray("campaign");
        for (int i = 0; i < campaigns.length(); i++) {
            // get the campaign object and add to the map
            JSONObject campaignElement = (JSONObject) campaigns.get(i);
            // Campaigns without "id" are skipped, and a repeated id keeps the last campaign in
            // array order.
            if (campaignElement.has("id")) {
                campaignJsonObjectMap.put(campaignElement.getString("id"), campaignElement);
            }

        }

        Set<String> keys = campaignJsonObjectMap.keySet();

        // Campaigns are joined to scheduling entries whose messageId equals the campaign id. A
        // campaign with no matching schedule, or whose schedule has no "placement", yields no
        // message. HashMap key order is unspecified, so which campaign is handled last is not
        // fixed.
        for (String campaignID : keys) {

            JSONObject campaignObject = campaignJsonObjectMap.get(campaignID);

            if (schedulingJsonObjectMap.containsKey(campaignID)) {

                JSONObject schedulingObject = schedulingJsonObjectMap.get(campaignID);

                // get the placement object
                if (schedulingObject.has("placement")) {
                    JSONArray placementObjects = schedulingObject.getJSONArray("placement");
                    // One message is built per placement. Each shares the campaign text and
                    // schedule times, but takes its slot and view from the placement.
                    for (int i = 0; i < placementObjects.length(); i++) {
                        // get the object into the pojo object
                        JSONObject placementObject = placementObjects.getJSONObject(i);
                        DynamicMessage messageOfTheDay = new DynamicMessage();
                        messageOfTheDay.setAction(campaignObject.has("action") ? campaignObject
                                .getString("action").trim() : "");
                        messageOfTheDay.setContent(campaignObject.has("content") ? campaignObject
                                .getString("content").trim() : "");
                        messageOfTheDay.setTitle(campaignObject.has("title") ? campaignObject.getString(
                                "title").trim() : "");
                        messageOfTheDay.setHeight(campaignObject.has("height") ? campaignObject
                                .getInt("height") : 0);
                        messageOfTheDay.setParameter(campaignObject.has("parameter") ? campaignObject
                                .getString("parameter").trim() : "");
                        // The type defaults to "text" and, unlike the other strings, is not
                        // trimmed, so it is compared below exactly as sent.
                        messageOfTheDay.setType(campaignObject.has("type") ? campaignObject
                                .getString("type") : "text");
                        messageOfTheDay.setPlacement(placementObject.has("slot") ? placementObject.getString(
                                "slot").trim() : "");
                        messageOfTheDay.setPage(placementObject.has("view") ? placementObject.getString(
                                "view").trim() : "");
                        messageOfTheDay.setStartTime(schedulingObject.has("startTime") ? schedulingObject
                                .getString("startTime").trim() : "");
                        messageOfTheDay.setEndTime(schedulingObject.has("endTime") ? schedulingObject
                                .getString("endTime").trim() : "");

                        // Every message is kept except an HTML one for the "detail" view: type
                        // "HTML" on view "home" is kept, on "detail" it is dropped. Messages are
                        // keyed by page only, so a later message for the same page replaces an
                        // earlier one. The map is never cleared here, so pages missing from this
                        // config keep older messages.
                        if ((!messageOfTheDay.getPage().equals("detail"))
                                || !messageOfTheDay.getType().equals("HTML")) {

                            // put it into the map
                            ApplicationEx.getMessageOfTheDayMap().put(messageOfTheDay.getPage(), messageOfTheDay);
                        }

                    }
                }
            }
        }

    }

    /**
     * Resolves each key as a string resource name in the app package and maps that id to the
     * override text. getIdentifier returns 0 for a name with no such resource, so all unknown keys
     * share id 0, each replacing the one before.
     */
    private Map<Integer, String> processStrings(JSONObject strings) throws JSONException {
        Map<Integer, String> newStringMaps = Util.makeHashMap();
        Iterator<?> myIter = strings.keys();
        while (myIter.hasNext()) {
            String key = myIter.next().toString();
            String value = strings.getString(key);

            // need to get the string id from the key
            int rId = ApplicationEx.getAppContext().getResources()
                    .getIdentifier(key, "string", ApplicationEx.PACKAGE_NAME);

            newStringMaps.put(rId, value);

        }
        return newStringMaps;

    }

}
