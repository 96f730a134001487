/*
 * On each alarm broadcast, posts a notification that opens SplashScreenActivity when tapped. It
 * then deletes the reminder row whose timestamp matches the intent's TIMESTAMP extra.
 */
package com.amazon.myhabit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.amazon.myhabit.activity.SplashScreenActivity;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

/**
 * This is the notification alarm.It will display the notification windows when it's invoked
 */

public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        int idForNotif = 0;
        Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
        // A missing extra yields 0, so the delete below then targets rows with timestamp 0.
        long timeStamp = intent.getLongExtra("TIMESTAMP", 0);
        if(intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.amazon.myhabit.Action"))
        {
            timeStamp = intent.getLongExtra("TIMESTAMP", 0);
        }
        CharSequence contentTitle = StringUtil.getDisplayString(R.string.app_name);
        CharSequence contentText = ApplicationEx.getAppContext().getText(R.string.starting_event);
        // Request code 0 and no flags, so every alarm reuses one PendingIntent for the same
        // splash-screen intent.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notif = new Notification(R.drawable.icon, contentText, System.currentTimeMillis());
        notif.setLatestEventInfo(context, contentTitle, contentText, pendingNotificationIntent);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 means each new notification replaces the one already shown rather than
        // adding another.
        notificationManager.notify(idForNotif, notif);

        Context mContext = ApplicationEx.getAppContext();
        ContentResolver cResolve = mContext.getContentResolver();
        cResolve.delete(DataProvider.Remindme.CONTENT_URI, "timestamp = '" + String.valueOf(timeStamp) + "'",
                null);
    }
}
