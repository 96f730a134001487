/*
 * Static feature switches drawn from experiment treatments fetched by name from WeblabClient, from
 * MobileConfigItem values and from a default shared preference. The remaining switches return
 * fixed constants. Treatments are compared with "T1" or "T2", so any other value, including null,
 * counts as off.
 */
package com.amazon.myhabit.features;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.utils.Util;
import com.amazon.myhabit.utils.WeblabClient;

public class FeatureChecker {

    public static boolean isBrowse15Enabled() {
        return isT1(WeblabClient.getTreatment("QD_EVENT_BROWSE_ANDROID_V4_38558"));
    }

    public static boolean shouldShowCountForSalesCategories(final Context context) {
        // Reads the application context's default preferences; returns false when the key has
        // never been set.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationEx.getAppContext()).getBoolean(
                "showSaleCategoriesCount", false);
    }

    public static boolean isWebviewWhitelistEnabled() {
        return false;
    }

    public static boolean isSmallHeroImages() {
        return isT1(WeblabClient.getTreatment("QD_SMALL_SALE_IMG_ANDROID_29970"));
    }

    private static boolean isT1(final String weblabTreatmentResult) {
        // Calling equals on the constant makes a null treatment return false instead of throwing.
        return "T1".equals(weblabTreatmentResult);
    }

    private static boolean isT2(final String weblabTreatmentResult) {
        return "T2".equals(weblabTreatmentResult);
    }

    public static boolean isRealTimeEnabled() {
        // On only when a product data domain is configured; null or empty turns it off.
        return !TextUtils.isEmpty(MobileConfigItem.productDataDomain);
    }

    public static boolean isStockBlockEnabled() {
        // On only when the configured feature list contains the exact string "StockBlock".
        return MobileConfigItem.features.contains("StockBlock");
    }

    public static boolean shouldSimulateForceUpgrade() {
        return false;
    }

    public static boolean isPreviewUpcomingSaleEnabled() {
        return true;
    }

    public static boolean isBrowseAltViews() {
        return false;
    }

    public static boolean isAlwaysPurgable() {
        return true;
    }

    public static boolean isGetAllPrivateSalesNoAsinInfoEnabled() {
        // returns false if not within the condition
        return isT1(WeblabClient.getTreatment("SOFTMO_GET_ALL_PRIVATE_SALES_NO_ASIN_INFO_ANDROID_3_36771"));
    }

    public static boolean isXLargeImagesOnWifiEnabled() {
        // Shares its experiment with the next method: T1 turns this one on and T2 the other, so at
        // most one of the two is true.
        return isT1(WeblabClient.getTreatment("QD_ANDROID_LARGE_IMAGES_33417"));
    }

    public static boolean isXLargeImagesOnWifiAndCellEnabled() {
        return isT2(WeblabClient.getTreatment("QD_ANDROID_LARGE_IMAGES_33417"));
    }

    public static boolean isPrimeEnabled() {
        return isT1(WeblabClient.getTreatment("QTD_PRIME_36246"));
    }

    public static boolean isRateMeEnabled(final Context context) {
        final String weblabTreatment = WeblabClient.getTreatment("QD_EVENT_RATEME_ANDROID_42161");
        final boolean isTablet = Util.isTablet(context);
        // Tablets need T2, while other devices accept T1 or T2; for example, T1 gives false on a
        // tablet and true elsewhere.
        return isTablet ? isT2(weblabTreatment) : isT1(weblabTreatment) || isT2(weblabTreatment);
    }
}
