/*
 * Keeps the user's chosen locale as a string under "appLocale" in the default shared preferences,
 * where an empty or absent value means none was chosen; changing it stores the value and then
 * restarts the app with the given intent.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.myhabit.ApplicationEx;

/**
 * Stores the app locale chosen by the user in the default shared preferences.
 */
@Deprecated
public class LocaleUtil
{
    static public boolean isLocaleSet(final Context context)
    {
        String locale = getLocale(context);
        return !("".equals(locale));
    }

    static public String getLocale(final Context context)
    {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("appLocale", "");
    }
    
    static public void changeLocaleTo(final Context context,
                                      String locale,
                                      Intent intentToRestartApp)
    {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("appLocale", locale);
        // commit writes synchronously, so the value is stored before resetAppFully restarts the
        // app.
        edit.commit();
      
        ApplicationEx.getCurrent().resetAppFully(intentToRestartApp);
    }
}
