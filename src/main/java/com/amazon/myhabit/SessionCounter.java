/*
 * Counts at most one session per twelve hours, measured on the server clock. countSession compares
 * the server timestamp with the time saved in default preferences. When more than twelve hours
 * have passed, it logs a session counter and event through the injected logger, adds display
 * width, height and size counters through the factory's shared logger, and saves the new time.
 */
package com.amazon.myhabit;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.android.ui.ScreenSize;
import com.amazon.myhabit.logging.det.MetricLogger;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;

public class SessionCounter {

    static final String LAST_SESSION_RECORD = "lastSessionRecord";
    /**
     * 12*60*60*1000 is 43,200,000. With no saved record the default -1 puts the threshold at
     * 43,199,999, so the first call counts.
     */
    static final long TWELVE_HOURS_IN_MILLIS = 12*60*60*1000;

    private final ApplicationEx application;
    private final MetricLogger logger;

    public SessionCounter(ApplicationEx application, MetricLogger logger) {
        this.application = application;
        this.logger = logger;
    }

    @SuppressLint("NewApi")
    public void countSession(BaseActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long lastSession = prefs.getLong(LAST_SESSION_RECORD, -1);

        long now = application.getServerTimeStamp();
        if(now > (lastSession + TWELVE_HOURS_IN_MILLIS)) {
            logger.addCounter("SessionCount",1);
            logger.publishEvent("Application", MetricType.SessionCount);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Dividing pixels by density gives a float, so 1080 pixels at density 3.0 produce the
            // counter "DisplayWidth-360.0".
            MetricLoggerFactory.getInstance().addCounter("DisplayWidth-"+(metrics.widthPixels/metrics.density),1);
            MetricLoggerFactory.getInstance().addCounter("DisplayHeight-"+(metrics.heightPixels/metrics.density),1);
            MetricLoggerFactory.getInstance().addCounter("DisplaySize-"+ScreenSize.getCurrent(activity).toString(),1);
            // apply saves asynchronously and exists from API 9; earlier versions use the
            // synchronous commit.
            if(Build.VERSION.SDK_INT >= 9) {
                prefs.edit().putLong(LAST_SESSION_RECORD, now).apply();
            } else {
                prefs.edit().putLong(LAST_SESSION_RECORD, now).commit();
            }
        }
    }

}
