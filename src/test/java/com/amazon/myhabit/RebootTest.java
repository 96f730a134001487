/*
 * Checks that reminder alarms survive a device reboot, reading Robolectric's shadow AlarmManager
 * to see which alarms target which receiver. One test sets a reminder through the sale screen and
 * compares its alarm time before and after the reboot. The others insert rows straight into the
 * DataProvider reminder table, whose alarms go to NotificationAlarmReceiver. alarmFor and
 * alarmsFor match an alarm to a receiver by the class name of the component in its pending intent.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.notifications.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** After a reboot (which drops every alarm) the boot broadcast schedules the reminders again. */
@RunWith(AppTestRunner.class)
public class RebootTest {

    /**
     * Made per test instance; the alarm manager is the one the app schedules on.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void aSetReminderIsScheduledAgainAfterBoot() {
        Device device = new Device().launch().link("myhabit://locale_us/#page=b&dept=women&sale=S2001").tap("Remind me");
        // Remembers when the reminder set from the sale screen would ring.
        long rings = alarmFor(NotificationReceiver.class).triggerAtTime;

        device.reboot();

        // The alarm set again by the boot broadcast rings at exactly the same time as before.
        assertEquals(rings, alarmFor(NotificationReceiver.class).triggerAtTime);
    }

    /**
     * A reminder row of the older store gets an alarm ten minutes before its time; when it rings,
     * the notification shows, its tap opens the app, and the row is gone, so the next boot sets
     * nothing.
     */
    @Test
    public void anOlderStoredReminderRingsOnceBeforeItsTime() throws Exception {
        Device device = new Device().launch();
        // Two hours ahead, so the ten-minute lead still falls in the future.
        long start = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
        storeOlderReminder(start);

        device.reboot();
        ScheduledAlarm alarm = alarmFor(NotificationAlarmReceiver.class);
        // For a sale two hours ahead, the alarm rings one hour and fifty minutes from now.
        assertEquals(start - TimeUnit.MINUTES.toMillis(10), alarm.triggerAtTime);

        // Fires the alarm by hand through the shadow instead of waiting for its time.
        shadowOf(alarms).fireAlarm(alarm);
        device.settle().notification("A sale you asked to be reminded of is starting now.");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());

        // Reads the reminder table through the content resolver; the fired reminder's row must be
        // removed.
        Cursor left = context.getContentResolver().query(DataProvider.Remindme.CONTENT_URI, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        device.reboot();
        // alarmFor returns null when no alarm targets the receiver, so the boot scheduled nothing.
        assertEquals(null, alarmFor(NotificationAlarmReceiver.class));
    }

    /** Each reminder row of the older store keeps its own alarm after a boot. */
    @Test
    public void everyOlderStoredReminderGetsItsOwnAlarm() {
        Device device = new Device().launch();
        long start = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
        storeOlderReminder(start);
        // A second row an hour later; two rows must give two alarms, so one row's alarm must not
        // replace the other's.
        storeOlderReminder(start + TimeUnit.HOURS.toMillis(1));

        device.reboot();

        assertEquals(2, alarmsFor(NotificationAlarmReceiver.class).size());
    }

    /** A reminder row of the older store, for sale S2001 at the given time. */
    private void storeOlderReminder(long time) {
        // Writes through the content provider directly, without the app's screens, as a reminder
        // stored earlier would be.
        ContentValues row = new ContentValues();
        row.put(DataProvider.Remindme.PRIVATESALEID, "S2001");
        row.put(DataProvider.Remindme.TIMESTAMP, time);
        context.getContentResolver().insert(DataProvider.Remindme.CONTENT_URI, row);
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        List<ScheduledAlarm> found = alarmsFor(receiver);
        // First match or null; the order follows the shadow's list of scheduled alarms.
        return found.isEmpty() ? null : found.get(0);
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The receiver is known only through the pending intent, so the class name of its
            // saved intent's component is compared with the receiver's name.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }
}
