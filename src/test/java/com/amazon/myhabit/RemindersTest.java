/*
 * Follows one reminder from the upcoming-sale preview to the notification at the sale's start,
 * moving the device's clock forward with waitMinutes instead of waiting.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.PreviewUpcomingSaleActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An upcoming sale's preview sets a reminder, checked on the upcoming list; when the sale
 * starts the preview offers the live sale and a notification comes, whose tap opens the sale.
 */
@RunWith(AppTestRunner.class)
public class RemindersTest {

    @Test
    public void aReminderNotifiesWhenTheSaleStartsAndItsTapOpensTheSale() throws Exception {
        Device device = new Device().launch().tap("Navigate up").tap("Upcoming sales").tap("ONDINE SWIM");
        assertEquals(PreviewUpcomingSaleActivity.class, device.top().getClass());

        device.tap("Remind me").back();
        // Back returns to the upcoming list, where the sale's row now shows its reminder check.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.reminder_checkbox).getVisibility());

        // 121 minutes passes the sale's start, so the preview now offers the live sale.
        device.tap("ONDINE SWIM").waitMinutes(121);
        assertTrue(device.describe(), device.visibleTexts().contains("View live sale"));

        // The notification is found by its text and tapped, which opens the sale's browse list.
        device.notification("Ondine Swim is starting now.");
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("ONDINE SWIM"));
    }
}
