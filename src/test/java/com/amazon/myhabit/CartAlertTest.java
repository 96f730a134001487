/*
 * Waits out a cart reservation on the test device's clock, then checks when the expiring-item
 * alert appears and where a tap on it leads.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-app expiring-item alert (a class of its own: alerts keep two minutes apart app-wide). */
@RunWith(AppTestRunner.class)
public class CartAlertTest {

    /** Two minutes before the reservation runs out an alert slides in; a tap on it opens the cart. */
    @Test
    public void alertTwoMinutesBeforeExpiryOpensTheCart() throws Exception {
        // Starts from a signed-in device with an item added, then opens the cart.
        Device device = CartTest.addToCart(SignInTest.signedIn()).tap("Cart");

        device.waitMinutes(12);
        assertFalse(device.visibleTexts().contains("An item in your cart is about to expire."));
        // The alert must come after minute 12 and by minute 13, which pins its timing to within
        // one minute.
        device.waitMinutes(1);
        assertTrue(device.describe(), device.visibleTexts().contains("An item in your cart is about to expire."));

        device.tap("An item in your cart is about to expire.");
        assertTrue(device.describe(), device.visibleTexts().contains(CartTest.TITLE));
    }

}
