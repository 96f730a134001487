/*
 * Creates LocaleEnforcer instances. Once enableTest has been called, every later instance returns
 * false from shouldActivityAlwaysHaveLocale, so blank locales are never flagged, and the flag
 * cannot be turned back off.
 */
package com.amazon.myhabit;

import android.content.Context;

public class LocaleEnforcerFactory {
    private static boolean test = false;

    public static LocaleEnforcer createInstance() {
        return test ? new LocaleEnforcer() {
            @Override
            protected boolean shouldActivityAlwaysHaveLocale(Context context) {
                return false;
            }
        } : new LocaleEnforcer();
    }

    public static void enableTest() {
        test = true;
    }
}
