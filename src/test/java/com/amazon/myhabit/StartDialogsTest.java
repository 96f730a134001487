/*
 * Launches the app several times on new Device hosts after seeding the start count in the default
 * shared preferences, and checks which prompt the gateway shows at each start, what tapping or
 * backing out of it leaves on screen, and how the rating prompt waits for time to pass.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * At start, the gateway asks a customer who is not signed in to sign in on every third start
 * from the second (the config's frequency), and asks for a rating from the 21st start (the
 * config's usage count) once no sale has started within the hour.
 */
@RunWith(AppTestRunner.class)
public class StartDialogsTest {

    @Test
    public void theGatewayAsksToSignInAndLaterToRateTheApp() {
        // a phone whose app has been started 19 times before
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("appStartCount", 19).commit();
        // With 19 starts stored, this launch is the 20th, which falls on the sign-in cycle (2, 5,
        // 8, ..., 20), so the prompt shows at once.
        Device device = new Device().launch();
        assertTrue(device.describe(), device.visibleTexts().contains("Sign in"));
        device.tap("Remind me later");
        // The prompt's own button is gone, so the dialog was dismissed rather than only covered.
        assertFalse(device.describe(), device.visibleTexts().contains("Remind me later"));
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        // Backing out finishes the old host's screens before the next Device launches the app
        // again.
        leave(device);

        // the 21st start, while Northfield Outfitters started half an hour ago
        device = new Device().launch();
        // Start 21 lies between the sign-in cycle's 20 and 23, and the rating waits because a sale
        // began only half an hour ago, so no dialog shows.
        assertNull(device.describe(), device.dialog());
        assertFalse(device.describe(), device.visibleTexts().contains("Sign in"));

        leave(device);
        // Thirty-five more minutes put that sale's start 65 minutes back, past the hour, so the
        // 22nd start may ask for a rating.
        device.waitMinutes(35);
        device = new Device().launch();
        assertTrue(device.describe(), device.visibleTexts().contains("Enjoying the app?"));
        device.tap("Later");
        assertNull(device.describe(), device.dialog());
    }

    /** Back closes the sign-in prompt, and the gateway's action bar, hidden under it, shows again. */
    @Test
    public void backClosesTheSignInPromptAndBringsBackTheActionBar() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("appStartCount", 19).commit();
        Device device = new Device().launch();
        ActiveSalesActivity gateway = (ActiveSalesActivity) device.top();
        // The sign-in prompt hides the gateway's action bar while it shows.
        assertFalse(gateway.getSupportActionBar().isShowing());

        device.back();
        assertFalse(device.describe(), device.visibleTexts().contains("Remind me later"));
        // Back closed only the prompt: the very same gateway instance is still on top.
        assertEquals(gateway, device.top());
        assertTrue(gateway.getSupportActionBar().isShowing());
    }

    /** The user presses back until the app is left. */
    private static void leave(Device device) {
        // At most five presses; the loop stops early once the host's stack is empty.
        for (int i = 0; i < 5 && device.top() != null; i++) {
            device.back();
        }
    }
}
