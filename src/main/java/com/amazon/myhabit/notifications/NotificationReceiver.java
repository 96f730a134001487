/*
 * Receives the alarm broadcast scheduled through AlarmManagerHelper and posts the Notification
 * carried in its extras. intentToShow packs the Notification and its pool into a Bundle under the
 * two keys, and onReceive unpacks them. If the first configuration call has finished, it waits for
 * a sales refresh before showing; otherwise it shows at once. Showing always goes through
 * getNotifications, which a subclass can override.
 */
package com.amazon.myhabit.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.gateway.SalesListModel;
import com.amazon.myhabit.time.Milliseconds;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_EXTRA_KEY = "notification";
    public static final String NOTIFICATION_POOL_EXTRA_KEY = "notificationPool";

    /**
     * Set by goAsync and finished by whichever sales callback runs, so it only holds meaning
     * during one asynchronous onReceive.
     */
    private PendingResult async;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Notification notification = intent.getExtras().getParcelable(NOTIFICATION_EXTRA_KEY);
        // The pool travels as a Serializable enum, so it comes back as the same constant that
        // intentToShow stored.
        final NotificationPool notificationPool = (NotificationPool)intent.getExtras().getSerializable(NOTIFICATION_POOL_EXTRA_KEY);
        if(ApplicationEx.getCurrent().getMobileAppConfigFirstCallOutcome().isFinished()){
            showNotificationAfterTryingToRefreshSales(context, notification, notificationPool);
        }else{
            getNotifications().show(context, notificationPool, notification);
        }
    }

    @TargetApi(11)
    void showNotificationAfterTryingToRefreshSales(final Context context, final Notification notification, final NotificationPool notificationPool){
        // goAsync exists only from API 11, so older platforms show the notification at once
        // without waiting for the refresh.
        if(Build.VERSION.SDK_INT >= 11){
            // keep the receiver alive until the sales refresh completes
            async = goAsync();
            ApplicationEx.salesListModel.notifyOnSalesRefreshed(new SalesListModel.SalesObserver() {

                @Override
                public void onSalesLoaded() {
                    getNotifications().show(context, notificationPool, notification);
                    // finish must follow show in both callbacks, or the system keeps treating this
                    // broadcast as unfinished.
                    async.finish();
                }

                @Override
                public void onSalesLoadFailed(Exception e) {
                    // A failed refresh still shows the notification; the only effect of the
                    // failure is that the wait ends.
                    getNotifications().show(context, notificationPool, notification);
                    async.finish();
                }
            });
        }else{
            getNotifications().show(context, notificationPool, notification);
        }
    }

    /**
     * Returns a fresh Notifications on each call; tests or subclasses can override this to supply
     * another instance.
     */
    protected Notifications getNotifications() {
        return new Notifications();
    }

    /**
     *
     * FACTORY METHOD
     *
     * */
    public static PendingIntent intentToShow(Context context, Milliseconds timeWhenToTrigger, NotificationPool notificationPool, int requestCode, Notification notification){
        // Stores the notification and its pool under the same keys onReceive reads. Alarms
        // scheduled together need distinct request codes, because FLAG_CANCEL_CURRENT replaces an
        // earlier intent that has the same code.
        Bundle extras = new Bundle();
        extras.putParcelable(NOTIFICATION_EXTRA_KEY, notification);
        extras.putSerializable(NOTIFICATION_POOL_EXTRA_KEY,notificationPool);

        return new AlarmManagerHelper().pendingIntentForDelayedExecution(NotificationReceiver.class, context, requestCode, extras);
    }
}
