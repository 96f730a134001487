/*
 * Checks the rating dialog that the gateway may show at start. Before each test, backend
 * configuration is set so that every start counts and no sale window blocks the dialog. Each test
 * reaches the second start through secondStart, since the first start only reads the counts, and
 * then checks whether the dialog is there. The dialog's buttons decide whether it comes back: Rate
 * now and No, thanks stop it, while Later lets the next start ask again.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * At a start that completes the server's start count, with no sale starting in the server's
 * window and the rate-me weblab on, the gateway asks for a rating; "Rate now" opens the store and
 * the decision is kept.
 */
@RunWith(AppTestRunner.class)
public class RateMeTest {

    private static final String RATEME = "QD_EVENT_RATEME_ANDROID_42161";
    private static final String EVERY_START_NO_WINDOW =
            "{\"saleTimeWindowPast\": 0, \"saleTimeWindowFuture\": 0, \"appUsageCount\": 1, \"appUsageCountWithOrders\": 7}";

    @Before
    public void everyStartCounts() throws Exception {
        // no sign-in prompt at any start, so the rate-me dialog is the one a start may show
        AppTestRunner.backend().setSystemConfig("siosuFrequency", "1");
        // Treatment T1 turns the rate-me weblab on; the test that needs it off overrides this with
        // C.
        AppTestRunner.backend().setWeblab(RATEME, "T1");
        AppTestRunner.backend().setSystemConfig("rateMeConfig", EVERY_START_NO_WINDOW);
    }

    /** The first start reads the server's counts, so the second is the first that they let ask. */
    private static Device secondStart() {
        // back leaves the app and launch starts it again on the same device, so stored state
        // carries over between the two starts.
        return new Device().launch().back().launch();
    }

    @Test
    public void rateNowOpensTheStoreAndIsNotAskedAgain() {
        Device device = secondStart();
        assertTrue(device.describe(), device.visibleTexts().contains("Enjoying the app?"));

        device.tap("Rate now");
        // The last intent that left the app is the store's; its data is a market URI for the app's
        // package.
        Intent store = device.externalIntents().get(device.externalIntents().size() - 1);
        assertEquals("market://details?id=com.amazon.myhabit", String.valueOf(store.getData()));

        // Leaving and starting again shows no dialog, so the choice made with Rate now is kept.
        device.back().launch();
        assertNull(device.describe(), device.dialog());
    }

    @Test
    public void laterAsksAgainAtTheNextStartAndNoThanksNever() {
        // Later, then a fresh start: the dialog comes back.
        Device device = secondStart().tap("Later").back().launch();
        assertTrue(device.describe(), device.visibleTexts().contains("Enjoying the app?"));

        device.tap("No, thanks").back().launch();
        assertNull(device.describe(), device.dialog());
    }

    @Test
    public void noRatingIsAskedForWhenASaleStartsWithinTheWindow() throws Exception {
        // the data's sales started up to an hour ago: the default window, an hour back
        AppTestRunner.backend().setSystemConfig("rateMeConfig", "{\"appUsageCount\": 1}");
        // With only appUsageCount set, the windows take their defaults, so this config change
        // alone lets the window cover the data's sales.
        assertNull(secondStart().dialog());
    }

    @Test
    public void noRatingIsAskedForWithTheWeblabOff() throws Exception {
        // Treatment C replaces the setup's T1, and no dialog shows.
        AppTestRunner.backend().setWeblab(RATEME, "C");
        assertNull(secondStart().dialog());
    }
}
