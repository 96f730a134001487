/*
 * Launches the app once from the launcher and checks that the gateway ends on top showing its
 * department tabs.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The launcher waits for the first mobile app config, then opens the live sales gateway. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheGatewayOnceTheConfigHasArrived() {
        // launch settles until the screen is quiet, so the wait for the config and the start of
        // the gateway both happen inside it.
        Device device = new Device().launch();

        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        // A department name shows only once the gateway has its data.
        assertTrue(device.describe(), device.visibleTexts().contains("Women"));
    }
}
