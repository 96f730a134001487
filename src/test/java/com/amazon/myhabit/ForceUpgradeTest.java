/*
 * Makes the backend demand a higher client version, launches the app, and checks that the upgrade
 * dialog's OK button leads to a VIEW intent for the app's store page. The required version is
 * reset in finally, so a failed assertion can't leave later tests facing the upgrade demand.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A backend that no longer serves this version answers 412 ForceUpgrade; the app shows the
 * server's message instead of the retry dialog, and its button leads to the app store.
 */
@RunWith(AppTestRunner.class)
public class ForceUpgradeTest {

    @Test
    public void anOutdatedClientIsSentToTheStore() throws Exception {
        AppTestRunner.backend().requireClientVersion("99.0");
        try {
            Device device = new Device().launch();

            assertTrue(device.describe(), device.visibleTexts().contains("Update required"));
            // The OK button's label is read from the app's resources, so the tap matches whatever
            // text the dialog shows.
            device.tap(device.top().getString(com.amazon.quarterdeck.R.string.ok));
            Intent store = device.externalIntents().get(device.externalIntents().size() - 1);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(String.valueOf(store.getData()), String.valueOf(store.getData()).contains("com.amazon.myhabit"));
        } finally {
            AppTestRunner.backend().requireClientVersion("1.0");
        }
    }
}
