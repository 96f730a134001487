/*
 * Checks that a cart reservation left alone while the app is closed raises the expiry
 * notification, and that following that notification reopens the app on the gateway with the
 * reserved dress showing in the cart drawer.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

/** With the app closed, the expiring item comes as a notification that opens the cart. */
@RunWith(AppTestRunner.class)
public class CartNotificationTest {

    @Test
    public void notificationOfAnExpiringItemOpensTheAppOnTheCart() throws Exception {
        // The two backs close the drawer and then the product page, so no activity is left on top.
        Device device = CartTest.addToCart(SignInTest.signedIn()).back().back();
        assertNull(device.top());

        device.waitMinutes(13).notification("An item in your cart is about to expire.");

        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains(CartTest.TITLE));
    }
}
