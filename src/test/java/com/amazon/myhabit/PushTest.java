/*
 * Checks push messaging against the test backend. Launching registers the device, and messages
 * delivered to the app become notifications whose tap routes by the link they carry. The backend's
 * event log is shared across tests, so a test that reads it first remembers its size and then
 * looks only at entries added after. assertRegistered is static and package-visible, so other test
 * classes in the package can check registration under another platform name.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * On a phone: the app registers with Google Cloud Messaging and the backend; a pushed message
 * shows a notification whose tap opens its link.
 */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void aPushedMessageOpensItsLink() throws Exception {
        // Entries already in the log belong to earlier work; the sublist from this index holds
        // only this launch's events.
        int seen = AppTestRunner.backend().events().size();
        Device device = new Device().launch();
        assertRegistered(AppTestRunner.backend().events().subList(seen, AppTestRunner.backend().events().size()), "Android");

        // The push carries the message text and a link to a sale's browse page; the notification
        // is then found and tapped by the start of its text.
        device.push("Stride & Co. is live: sneakers from $35", "myhabit://locale_us/#page=b&dept=women&sale=S1002");
        device.notification("Stride & Co. is live");

        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Canvas Low-Top Sneaker"));
    }

    /** A message without a link opens the gateway; a delivery that carries no message shows nothing. */
    @Test
    public void aMessageWithoutLinkOpensTheGatewayAndANonMessageShowsNothing() throws Exception {
        Device device = new Device().launch().link("myhabit://locale_us/#page=b&dept=men&sale=S1003");

        // A GCM delivery whose message_type is deleted_messages carries no message, so no
        // notification may appear.
        device.broadcast("com.google.android.c2dm.intent.RECEIVE", Collections.singletonMap("message_type", "deleted_messages"));
        assertEquals(0, shownNotifications());

        // A null link still gives a notification, and its tap falls back to the gateway.
        device.push("New sales every morning", null);
        assertEquals(1, shownNotifications());
        device.notification("New sales every morning");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }

    /** The backend got the device's push token, with the MD5 of the token as the device id. */
    static void assertRegistered(List<String> events, String platform) throws Exception {
        // The registration event is a space-separated line: the word pushToken, the platform, the
        // token, then the device id.
        String registration = events.stream().filter(e -> e.startsWith("pushToken ")).findFirst().orElse(null);
        assertTrue(events.toString(), registration != null);
        // Splitting on spaces relies on the token and id containing none.
        String[] parts = registration.split(" ");
        assertEquals(platform, parts[1]);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(parts[2].getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits,
        // so leading zero bytes are kept: a digest starting 0x0a gives 0a, not a.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), parts[3]);
    }

    private static int shownNotifications() {
        // Counts every notification posted through the Robolectric shadow of the notification
        // manager, whatever its id.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }
}
