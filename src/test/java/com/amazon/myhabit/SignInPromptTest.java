/*
 * Checks the start-up sign-in prompt and what follows the sign-in it leads to. The customer info
 * ends up in the static CustomerInfoFetcher.customerInfo, which the test reads directly, so that
 * state is shared app-wide.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.models.CustomerInfoFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start-up sign-in prompt (a class of its own: the customer info it checks is app-wide). */
@RunWith(AppTestRunner.class)
public class SignInPromptTest {

    /** Every third start without a session asks to sign in; after it the customer's info is fetched. */
    @Test
    public void startUpPromptSignsInAndTheCustomerInfoIsFetched() throws Exception {
        Device device = new Device().launch();
        // No prompt at the first start; it appears at the next start on the same device.
        assertFalse(device.visibleTexts().contains("Remind me later"));
        device.back().launch();
        assertTrue(device.describe(), device.visibleTexts().contains("Remind me later"));

        device.tap("Sign in");
        assertEquals(WebViewActivity.class, device.top().getClass());
        // Lets time pass so the fetch started after sign-in can complete before its fields are
        // read.
        device.web("email=jane.doe@example.com&password=habit-2024").waitMinutes(1);

        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        // Both values are read from the static customer info filled in after sign-in.
        assertEquals("Jane Doe", CustomerInfoFetcher.customerInfo.getFullNames());
        assertEquals("RCJANEDOE1", CustomerInfoFetcher.customerInfo.getRefCust());
    }

}
