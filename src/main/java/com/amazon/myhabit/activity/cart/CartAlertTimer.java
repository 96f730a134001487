/*
 * Warns the user shortly before a cart expires, either inside the app or through a system
 * notification. The constructor turns the server-relative expiry time into a delay and posts a
 * runnable on the UI handler, and cancel withdraws it. callAlert uses the static lastAlertTime,
 * shared by all instances, to space alerts at least two minutes apart. If no activity is current,
 * it shows a notification that is wired to CartAlertReceiver. Otherwise it shows an in-app alert,
 * unless the user is in checkout. The receiver opens the right drawer of the current activity, or
 * starts the app with an openCart extra.
 */
package com.amazon.myhabit.activity.cart;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.actionbar.ActionBarManager;
import com.amazon.myhabit.activity.ActivityStarter;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.CheckoutActivity;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.handler.UiThreadHandler;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.notifications.AlarmManagerHelper;
import com.amazon.myhabit.notifications.NotificationPool;
import com.amazon.myhabit.notifications.Notifications;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

/**
 * Upon initialization, sets the alert to trigger 2 minutes before the cart is expiring.
 */
public class CartAlertTimer {

    /**
     * Both values equal 120000 ms, two minutes.
     */
    public static final long MINIMUM_TIME_BETWEEN_ALERTS_MILLIS = 2 * 60 * 1000;
    public static final long REMAINING_TO_SHOW_EXPIRING_ALERT_MILLIS = 2 * 60 * 1000;

    /**
     * Static so the two-minute throttle holds across every timer instance. It stays null until the
     * first alert fires.
     */
    private static StopWatch lastAlertTime = null;
    private final UiThreadHandler handler;
    private final AlarmManagerHelper alarmManagerHelper;

    public CartAlertTimer(long expiringTime, UiThreadHandler handler, AlarmManagerHelper alarmManagerHelper) {
        this.handler = handler;
        this.alarmManagerHelper = alarmManagerHelper;
        // With an expiry 600000 ms past server time, the delay is 600000 − 120000 = 480000 ms. If
        // less than two minutes remain, the delay is negative and Handler treats it as zero.
        long notifTime = expiringTime - ApplicationEx.getCurrent().getServerTimeStamp();
        notifTime -= REMAINING_TO_SHOW_EXPIRING_ALERT_MILLIS;
        handler.postDelayed(callAlertRunnable, notifTime);
    }

    /**
     * Only withdraws the pending runnable and does not reset lastAlertTime.
     */
    public void cancel() {
        handler.removeCallbacks(callAlertRunnable);
    }

    private Runnable callAlertRunnable = new Runnable() {

        @Override
        public void run() {
            callAlert(new StopWatch());
        }
    };

    /**
     * Takes the current time as a parameter. For example, a call 90000 ms after the last alert is
     * skipped because 90000 < 120000.
     */
    void callAlert(StopWatch now) {
        if (lastAlertTime == null ||
                lastAlertTime.ellapsedTime().getAmountOfTimeInMilliseconds() >= MINIMUM_TIME_BETWEEN_ALERTS_MILLIS) {
            // Recorded before either branch, so a call from within checkout still counts as an
            // alert for throttling.
            lastAlertTime = now;
            BaseActivity currentActivity = ApplicationEx.getActivityContext();
            if (currentActivity == null) {
                Context context = ApplicationEx.getAppContext();
                MetricLoggerFactory.getInstance().addMetric("I",
                        "Cart", "CartOutAppNotification", "");
                // The notification's tap action targets CartAlertReceiver with an empty bundle.
                // The request code is taken from the current time.
                PendingIntent pendingIntent = alarmManagerHelper.pendingIntentForDelayedExecution(
                        CartAlertReceiver.class,
                        context.getApplicationContext(), (int) Milliseconds.currentTime().getAmountOfTimeInMilliseconds(),
                        new Bundle());
                String text = StringUtil.getDisplayString(R.string.item_expiring_header);
                String from = StringUtil.getDisplayString(R.string.app_name);
                showNotification(from, text, pendingIntent, context);
            } else if (!(ApplicationEx.getActivityContext() instanceof CheckoutActivity)) {
                // don't bother the user with an alert if they're in checkout
                MetricLoggerFactory.getInstance().addMetric("I",
                        "Cart", "CartInAppNotification", "");
                currentActivity.showExpiringItemAlertView();
            }
        }

    }

    /**
     * Builds the notification with the app name and the expiring-item text, then shows it under
     * NotificationPool.UNIQUE.
     */
    protected void showNotification(String from, String text, PendingIntent pendingIntent, Context context) {
        Notifications notifications = new Notifications();
        Notification notification = notifications.build(context, from, text, from, pendingIntent,
                Milliseconds.currentTime());
        notifications.show(context, NotificationPool.UNIQUE, notification);
    }

    public static class CartAlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With an activity in front, it opens the right drawer if that activity has an action
            // bar manager. With none, it launches the app.
            BaseActivity activityContext = ApplicationEx.getActivityContext();
            if (activityContext != null) {
                ActionBarManager actionBarManager = activityContext.getActionBarManager();
                if (actionBarManager != null) {
                    actionBarManager.openRightDrawer();
                }
            } else {
                startAppWithCart(context);
            }
        }

        protected void startAppWithCart(Context context) {
            // Starts the launcher activity with openCart set to true and an unknown user action.
            ActivityStarter.forLauncher(context, UserAction.unknownAction()).putExtra("openCart", true).start();
        }

    }

}
