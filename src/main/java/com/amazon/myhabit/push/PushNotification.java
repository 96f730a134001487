/*
 * Turns a push payload into a system notification. getNotifData reads the message, the optional
 * shortMessage and the optional link from the extras and builds the tap intent. post renders the
 * notification with the scaled app icon, expandable big text, lights and vibration. All
 * notifications share one tag and take their id from a static counter, so new pushes add
 * notifications instead of replacing earlier ones.
 */
package com.amazon.myhabit.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.SplashScreenActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

/**
 * Creates android notifications when a push is received
 * 
 */
public class PushNotification {

    private static final int LARGE_NOTIFICATION_ICON_DIMENSION_DP = 64;
    private static final String WAITLIST_NOTIFICATION_TAG = "tagForNotificationsGeneratedForWaitlistPushMessages";
    /**
     * Shared by all instances; example: the first post uses id 0 and the second id 1, both under
     * the same tag. It starts again at 0 in a new process.
     */
    protected static int numberOfWaitlistNotifications = 0;

    /**
     * Creates an android notification and alerts the user
     * 
     * @param context context where the push happened
     * @param extras List of key-value pairs that should have message and an optional link
     */
    public void post(Context context, Bundle extras) {
        NotifData notifData = getNotifData(context, extras);
        Resources res = context.getResources();

        Bitmap iconBitmap = BitmapFactory.decodeResource(res, R.drawable.icon);
        int notificationIconHeightOrWidth = getNotificationIconDimensions(context);
        // Scaled to the platform's large-icon size so the decoded resource fits the notification.
        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, notificationIconHeightOrWidth, notificationIconHeightOrWidth, false);

        NotificationManager pushNotificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = StringUtil.getDisplayString(R.string.app_name);

        // The collapsed view shows shortMessage, while the expanded big-text view and the ticker
        // show the full message; auto-cancel removes the notification when it is tapped.
        Notification notification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon).setLargeIcon(iconBitmap)
                .setWhen(Milliseconds.currentTime().getAmountOfTimeInMilliseconds()).setContentIntent(notifData.pendingIntent)
                .setContentTitle(title).setContentText(notifData.shortMessage).setAutoCancel(true).setTicker(notifData.message))
                .bigText(notifData.message).setBigContentTitle(title).build();
        // Added after build, so these defaults combine with whatever the builder already set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        pushNotificationManager.notify(WAITLIST_NOTIFICATION_TAG, numberOfWaitlistNotifications++, notification);

    }


    NotifData getNotifData(Context context, Bundle extras) {
        String message =  extras.getString("message");
        String shortMessage =  extras.getString("shortMessage");
        // Without a shortMessage, the full message fills both views.
        if (shortMessage == null) {
            shortMessage = message;
        }
        String link = extras.getString("link");
        PendingIntent pendingIntent;
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Setting the class sends the view intent explicitly to the splash screen, carrying
            // the link as its data instead of letting the system pick a handler.
            intent.setClass(context, SplashScreenActivity.class);
            intent.putExtra(PushSupport.IS_FROM_PUSH_NOTIFICATION, true);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        } else {
            // Without a link, a tap opens the active sales screen.
            Intent intent = new Intent(context, ActiveSalesActivity.class);
            intent.putExtra(PushSupport.IS_FROM_PUSH_NOTIFICATION, true);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        return new NotifData(message, shortMessage, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNotificationIconDimensions(Context context) {
        int notificationIconDimension;
        // Honeycomb and later read the system's large-icon height; older releases convert 64 dp
        // with the application helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notificationIconDimension = context.getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_height);
        } else {
            notificationIconDimension = ApplicationEx.getCurrent().dpToPx(LARGE_NOTIFICATION_ICON_DIMENSION_DP);
        }
        return notificationIconDimension;
    }

    /**
     * Immutable result of reading the extras, consumed by post.
     */
    static class NotifData {
        public final String message;
        public final String shortMessage;
        public final PendingIntent pendingIntent;

        public NotifData(String message, String shortMessage, PendingIntent pendingIntent) {
            this.message = message;
            this.shortMessage = shortMessage;
            this.pendingIntent = pendingIntent;
        }
    }

}
