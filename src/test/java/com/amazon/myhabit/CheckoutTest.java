/*
 * Checks that checkout opens the web checkout screen for the reserved item, and that finishing
 * there returns to the product page with the cart emptied. The free-unit count is taken after the
 * reservation, so a placed order must keep that unit taken instead of releasing it back to stock.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.CheckoutActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

/** Web checkout with the cart's token; the page's close signal brings back an empty cart. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    @Test
    public void orderPlacedOnTheCheckoutPageEmptiesTheCart() throws Exception {
        BackendServer backend = AppTestRunner.backend();
        Device device = CartTest.addToCart(SignInTest.signedIn());
        int reserved = backend.freeUnits(CartTest.CORAL_S);

        // After the first web step the checkout page shows the $59 total of one unit, and the
        // second web step ends it.
        device.tap("Checkout").web(null);
        assertEquals(CheckoutActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Total $59.00"));

        device.web(null);
        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Your cart is empty."));
        assertEquals(reserved, backend.freeUnits(CartTest.CORAL_S));
    }
}
