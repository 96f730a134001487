/*
 * Checks the push path end to end. After a launch the backend must have recorded a registration,
 * and a message pushed to the device must yield a notification that opens the product page for its
 * link.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * On a device that provides Amazon Device Messaging (runs with mvn -Padm): the app registers
 * through ADM, and an ADM message shows a notification whose tap opens its link.
 */
@RunWith(AppTestRunner.class)
public class AdmPushTest {

    @Test
    public void anAdmMessageOpensItsLink() throws Exception {
        // Fails at once with the hint when the device does not provide the messaging service.
        assertTrue("run with -Padm", Device.providesAdm());
        // Events recorded before this launch are skipped, so only the registration made by this
        // launch is checked.
        int seen = AppTestRunner.backend().events().size();
        Device device = new Device().launch();
        PushTest.assertRegistered(AppTestRunner.backend().events().subList(seen, AppTestRunner.backend().events().size()), "Kindle");

        device.push("Last hours: Hearth & Table", "http://localhost:18443/r?U=myhabit%3A%2F%2Flocale_us%2F%23page%3Dd%26asin%3DB1004A0100%26sale%3DS1004");
        device.notification("Last hours");

        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Enameled Dutch Oven"));
    }
}
