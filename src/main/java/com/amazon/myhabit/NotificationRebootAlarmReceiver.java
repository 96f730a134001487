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
        // Alarms do not survive a reboot, so the scheduled reminders are set again here.
        SaleReminderManager.load(context).rescheduleAllNotifications(context);
        ContentResolver cResolve = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = cResolve.query(DataProvider.Remindme.CONTENT_URI, null, null, null, null);
            // Assumes query returns a cursor; moveToFirst is false on an empty table, so nothing
            // is scheduled.
            if (mCursor.moveToFirst()) {
                do {
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class); // broadcast the notification
                    // The receiver deletes the reminder row whose timestamp this names.
                    alarmIntent.putExtra("TIMESTAMP", mCursor.getLong(mCursor.getColumnIndex("timestamp")));
                    // Same request code 0 with FLAG_UPDATE_CURRENT each time, so every pass reuses
                    // one PendingIntent and only the last alarm set stays active.
                    PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    long notifyTimestamp = DateUtil.getTime(mCursor.getLong(mCursor.getColumnIndex("timestamp")));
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
