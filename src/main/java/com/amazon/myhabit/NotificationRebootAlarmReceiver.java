/*
 * Rebuilds alarms when this broadcast arrives, since alarms set before a reboot do not survive it.
 * It first has SaleReminderManager reschedule its notifications. It then reads every reminder row
 * and sets one wake-up alarm per row, which will broadcast to NotificationAlarmReceiver with that
 * row's timestamp.
 */
package com.amazon.myhabit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.amazon.myhabit.activity.gateway.SaleReminderManager;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.utils.DateUtil;

public class NotificationRebootAlarmReceiver extends BroadcastReceiver {
    private final String TAG = "NotificationRebootAlarmReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "The system was just rebooted. Restoring MyHabit settings");
        SaleReminderManager.load(context).rescheduleAllNotifications(context);
        ContentResolver cResolve = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = cResolve.query(DataProvider.Remindme.CONTENT_URI, null, null, null, null);
            // An empty table leaves moveToFirst false, so no alarm is set; the finally block
            // closes the cursor either way.
            if (mCursor.moveToFirst()) {
                do {
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    long timestamp = mCursor.getLong(mCursor.getColumnIndex("timestamp"));
                    Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class); // broadcast the notification
                    // The receiver deletes the reminder row whose timestamp this names.
                    alarmIntent.putExtra("TIMESTAMP", timestamp);
                    // The request code is taken from the row's timestamp, so each reminder gets
                    // its own PendingIntent and every alarm stays active.
                    int requestCode = Long.valueOf(timestamp).hashCode();
                    // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this
                    // intent's extras instead of keeping its old ones. Long.hashCode folds the
                    // value as (int)(t ^ (t >>> 32)), so a timestamp of 5 gives request code 5.
                    PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    long notifyTimestamp = DateUtil.getTime(timestamp);
                    // RTC_WAKEUP wakes the device at the wall-clock time returned by
                    // DateUtil.getTime, not at the raw stored timestamp.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, notifyTimestamp, pendingIntentAlarm);
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }
}
