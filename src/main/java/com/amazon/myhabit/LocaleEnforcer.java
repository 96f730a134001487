/*
 * Keeps an activity's resource locale in line with the locale LocaleUtil reports. onCreate
 * remembers that locale, reports a blank one for buyvip activities that should always have it, and
 * applies it to the context's resource configuration. onResume compares the remembered value with
 * the current one and restarts the activity when they differ. onCreate must run before onResume,
 * since a null or blank remembered locale turns the restart check off.
 */
package com.amazon.myhabit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.myhabit.activity.SelectLocaleActivity;
import com.amazon.myhabit.activity.SplashScreenActivity;
import com.amazon.myhabit.utils.LocaleUtil;

import java.util.Locale;

public class LocaleEnforcer {

    private String localeAtCreation;

    public void onCreate(Context context) {
        localeAtCreation = getLocale(context);
        if(TextUtils.isEmpty(localeAtCreation) && shouldActivityAlwaysHaveLocale(context)) {
            ApplicationEx.getCurrent().shouldNotHappen("Locale was blank in buyvip for activity: " + context.getClass().getName());
        }
        setActivityLocale(context, localeAtCreation);
    }

    /**
     * True for buyvip contexts other than the splash screen, the locale picker and the application.
     */
    protected boolean shouldActivityAlwaysHaveLocale(Context context) {
        boolean isPastStartAndLocalePicker = (   (!( context instanceof SplashScreenActivity)) // splash screen
                                             && (!( context instanceof SelectLocaleActivity)) // locale picker
                                             && (!( context instanceof ApplicationEx))
                                             );

        return (   isPastStartAndLocalePicker
                && ApplicationEx.isBuyvip
                );

    }

    /**
     * Restarts the activity if the locale changed since it was created.
     */
    @TargetApi(11)
    public void onResume(Activity activity) {
        if( (!TextUtils.isEmpty(localeAtCreation))
                && (!localeAtCreation.equals(getLocale(activity)))) {
            // recreate exists from API 11. Older versions finish and restart with the same intent,
            // with both transitions set to 0 so no animation plays.
            if(Build.VERSION.SDK_INT >= 11) {
                activity.recreate();
            } else {
                Intent intent = activity.getIntent();
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    String getLocale(Context context) {
        return LocaleUtil.getLocale(context);
    }

    private void setActivityLocale(Context context, String countryCode) {
        if(TextUtils.isEmpty(countryCode))
            return;
        Configuration config = context.getResources().getConfiguration();
        // The single-argument Locale constructor treats the string as a language, so "fr" yields a
        // locale with language fr and no country.
        Locale locale = new Locale(countryCode);
        // Skipping an equal locale avoids a needless updateConfiguration call.
        if(!config.locale.equals(locale)) {
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

}
