/*
 * Keeps one app-wide locale string under a single key in the default SharedPreferences, with an
 * empty string meaning that no locale has been chosen. changeLocaleTo writes only when nothing is
 * stored yet or the stored value differs, while isLocaleSet and getLocale read the same key.
 */
package com.amazon.buyvip.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocaleUtil {
    public static final String APP_LOCALE = "appLocale";

    public static boolean isLocaleSet(Context context) {
        String locale = getLocale(context);
        // A missing key and a stored empty string both read back as "", so either counts as unset.
        return !"".equals(locale);
    }

    public static String getLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(APP_LOCALE, "");
    }

    /**
     * @param context as current context
     * @param locale  the locale to store
     */
    public static void changeLocaleTo(Context context, String locale) {
        // Example: with "ES" stored, passing "ES" writes nothing and passing "IT" stores "IT".
        if (isLocaleSet(context)) {
            if (localeChanged(context, locale)) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        context);
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString(APP_LOCALE, locale);
                // commit writes to disk before returning, unlike apply.
                editor.commit();
            }
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    context);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            // Storing "" here leaves isLocaleSet false.
            editor.putString(APP_LOCALE, locale);
            editor.commit();
        }
    }

    private static boolean localeChanged(Context context, String locale) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String oldLocale = defaultSharedPreferences.getString(APP_LOCALE, "");
        // The comparison is case-sensitive, so "es" against a stored "ES" counts as a change.
        return !oldLocale.equals(locale);
    }
}
