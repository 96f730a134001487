/*
 * Wraps the platform AlarmManager so a broadcast receiver runs at a given wall-clock time.
 * pendingIntentForDelayedExecution builds the PendingIntent that carries the extras, scheduleAlarm
 * registers it with the alarm service, and cancelScheduledAlarm withdraws it. To cancel, a caller
 * passes that PendingIntent or an equal one built for the same receiver and request code.
 */
package com.amazon.myhabit.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.myhabit.time.Milliseconds;

import java.sql.Date;
import java.text.DateFormat;

public class AlarmManagerHelper {
    
    public PendingIntent pendingIntentForDelayedExecution(Class<? extends BroadcastReceiver> broadcastReceiver, Context context, int requestCode, Bundle extras) {
        Intent intent = new Intent(context, broadcastReceiver);
        intent.putExtras(extras);
        // FLAG_CANCEL_CURRENT discards any existing PendingIntent for the same receiver and
        // request code before creating this one, so the new extras replace the old ones rather
        // than being ignored.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void scheduleAlarm(Context context, Milliseconds timeWhenToTrigger, PendingIntent pendingIntent) {
        Date date = new Date(timeWhenToTrigger.getAmountOfTimeInMilliseconds());
        String printedDate = DateFormat.getDateTimeInstance().format(date);
        Log.d("ALARM-SCHEDULED", "For " + printedDate);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        // RTC_WAKEUP reads the value as epoch milliseconds and wakes the device when the alarm
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeWhenToTrigger.getAmountOfTimeInMilliseconds(), pendingIntent);
    }

    public void cancelScheduledAlarm(Context context, PendingIntent intentToCancel) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        alarmManager.cancel(intentToCancel);
    }
}
