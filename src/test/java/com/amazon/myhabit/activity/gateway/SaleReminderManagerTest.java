/*
 * Builds reminders for two upcoming sales that share a start time and reads, through Robolectric's
 * alarm and pending-intent shadows, what the single alarm's notification would open as reminders
 * are added and removed.
 */
package com.amazon.myhabit.activity.gateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BrowseSaleActivity;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.notifications.NotificationReceiver;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.time.Milliseconds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The reminders that an upcoming sale's preview sets: one alarm per start time, whose notification opens the sale
 * when one sale starts then and the gateway when several do.
 */
@RunWith(AppTestRunner.class)
public class SaleReminderManagerTest {

    @Test
    public void salesStartingTogetherShareOneNotificationThatOpensTheGateway() {
        Device device = new Device().launch();
        SaleModel swim = upcoming("S2001"), kitchen = upcoming("S2002");
        // two upcoming sales that start together
        kitchen.getSale().setStart(swim.getSale().getStart());
        // An empty map of start times to sale summaries, so the manager starts with no reminders
        // at all.
        SaleReminderManager reminders = new SaleReminderManager(new HashMap<Milliseconds, HashSet<SaleReminderManager.SaleSummary>>());

        reminders.scheduleReminder(device.top(), swim);
        // One sale at that start time: the notification opens that sale by its id.
        assertEquals("S2001", opened(device.top()).getStringExtra(BrowseSaleActivity.SALE_ID_EXTRA_KEY));
        reminders.scheduleReminder(device.top(), kitchen);
        // A second sale at the same time still leaves one alarm (opened checks the count), and its
        // notification now opens the gateway.
        assertEquals(ActiveSalesActivity.class.getName(), opened(device.top()).getComponent().getClassName());
        reminders.cancelReminder(device.top(), swim);
        // With the other sale cancelled, the shared alarm falls back to opening the sale that
        // remains.
        assertEquals("S2002", opened(device.top()).getStringExtra(BrowseSaleActivity.SALE_ID_EXTRA_KEY));
    }

    /**
     * Looks the sale up in the sales list the launch loaded and wraps it with its first
     * department; an id not among the upcoming sales fails the test.
     */
    static SaleModel upcoming(String saleId) {
        for (SalePOJO sale : ApplicationEx.salesListModel.getAllUpcomingSales()) {
            if (sale.getId().equals(saleId)) {
                return new SaleModel(sale.getDepartments().get(0), sale);
            }
        }
        throw new AssertionError(saleId + " is not upcoming");
    }

    /** What the notification of the only alarm opens when tapped. */
    private static Intent opened(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm must be scheduled, so sales that start together never get an alarm
        // each.
        assertEquals(1, alarms.size());
        // The alarm's pending intent carries the finished Notification as an extra, which the
        // receiver posts when the alarm fires.
        Notification notification = shadowOf(alarms.get(0).operation).getSavedIntent().getParcelableExtra(NotificationReceiver.NOTIFICATION_EXTRA_KEY);
        // The notification's content intent is what a tap on it starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
