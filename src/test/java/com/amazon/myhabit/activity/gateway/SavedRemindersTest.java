/*
 * Schedules reminders for two upcoming sales, simulates app restarts by saving and dropping the
 * manager's in-memory instance, and checks which reminders are read back as time passes.
 */
package com.amazon.myhabit.activity.gateway;

import static com.amazon.myhabit.activity.gateway.SaleReminderManagerTest.upcoming;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.sales.model.SaleModel;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The upcoming sales' reminders are saved across starts of the app, less those of sales that have started. */
@RunWith(AppTestRunner.class)
public class SavedRemindersTest {

    @Test
    public void remindersAreKeptAcrossStartsUntilTheirSalesStart() {
        Device device = new Device().launch();
        Context context = device.top();
        SaleModel swim = upcoming("S2001"), kitchen = upcoming("S2002");
        // Both reminders go into the same loaded manager, so one save writes them together.
        SaleReminderManager.load(context).scheduleReminder(context, swim);
        SaleReminderManager.load(context).scheduleReminder(context, kitchen);
        restart(device);
        assertTrue(SaleReminderManager.load(context).hasReminderForSale(swim));

        // After 121 minutes S2001 has started and S2002 has not, so the next load keeps only
        // S2002's reminder.
        device.waitMinutes(121);
        restart(device);
        assertFalse(SaleReminderManager.load(context).hasReminderForSale(swim));
        assertTrue(SaleReminderManager.load(context).hasReminderForSale(kitchen));
    }

    /** The reminders are written out, and the next start of the app reads them again. */
    private static void restart(Device device) {
        // Writes the current reminders to storage before the in-memory copy is dropped.
        SaleReminderManager.load(device.top()).save(device.top());
        // Lets any work the save started finish before the instance goes.
        device.settle();
        // The next load must read what was saved instead of reusing the old object.
        SaleReminderManager.resetInstance();
    }
}
