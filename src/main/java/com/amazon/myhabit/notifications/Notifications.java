/*
 * Builds notifications and posts them through the system NotificationManager. build prepares a
 * Notification with the app icon scaled to the platform's large-icon size, and show posts it under
 * an id derived from its pool.
 */
package com.amazon.myhabit.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.amazon.myhabit.time.Milliseconds;
import com.amazon.quarterdeck.R;

public class Notifications {

    public void show(Context context, NotificationPool notificationPoolId,Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);   
        // A pool other than UNIQUE uses its ordinal as the id, so a new notification in that pool
        // replaces the previous one; for example, ITEM_IS_EXPIRING always posts as id 2. UNIQUE
        // casts the current time to int, giving an id that rarely repeats, so each such
        // notification stays alongside the others.
        notificationManager.notify(notificationPoolId != NotificationPool.UNIQUE ? notificationPoolId.ordinal() : (int)System.currentTimeMillis(), notification);
    }

    NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification build(Context context, String tickerText, String contentText, String title, PendingIntent pendingIntentToLaunchAppAgain, Milliseconds notificationTime) {
        Resources res = context.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.icon);
        
        int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
        // The icon is decoded at full size, then scaled without filtering to the large-icon
        // dimensions read from platform resources.
        icon = Bitmap.createScaledBitmap(icon, largeIconWidth, largeIconHeight,false);
        
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        
        // Auto-cancel removes the notification when it is tapped, and setWhen shows
        // notificationTime instead of the posting time.
        Notification notification = b
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setTicker(tickerText)
                .setContentText(contentText)
                .setWhen(notificationTime.getAmountOfTimeInMilliseconds())
                .setContentIntent(pendingIntentToLaunchAppAgain)
                .setAutoCancel(true).getNotification();
        return notification;
    }
}
