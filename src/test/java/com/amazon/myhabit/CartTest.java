/*
 * Drives a signed-in device through adding, editing, deleting and opening a cart item. Each step
 * is checked both on screen and in the backend's free-unit count for the reserved size. addToCart
 * is the shared way to reach a filled cart, and other tests reuse it. Tests that leave a
 * reservation delete it at the end, so later tests start from unchanged stock.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The cart drawer of a signed-in customer, its items and the expiring-item alert. */
@RunWith(AppTestRunner.class)
public class CartTest {

    static final String PRODUCT_LINK = "myhabit://localhost/#page=d&asin=B1001A0100&sale=S1001";
    /**
     * These are the variant ids whose free units the backend counts: tapping S reserves CORAL_S
     * and tapping M reserves CORAL_M.
     */
    static final String CORAL_S = "B1001A0111";
    static final String CORAL_M = "B1001A0112";
    static final String TITLE = "Marina Lane Linen Wrap Dress";

    /** Reserves one Coral S dress from its product page; the drawer opens on it. */
    static Device addToCart(Device device) {
        return device.link(PRODUCT_LINK).tap("S").tap("Add to cart");
    }

    @Test
    public void reservedItemShowsWithItsCountAndItsQuantityAndDeletionReachTheStock() throws Exception {
        BackendServer backend = AppTestRunner.backend();
        // Stock is read before signing in, so every later count is relative to it. For example,
        // with 5 free units, adding one leaves 4, the + leaves 3 and Delete brings the count back
        // to 5.
        int before = backend.freeUnits(CORAL_S);

        Device device = addToCart(SignInTest.signedIn());
        assertEquals(before - 1, backend.freeUnits(CORAL_S));
        assertTrue(device.describe(), device.visibleTexts().contains(TITLE));
        // The icon that the cart manager picks for the current count must be the one-item cart
        // drawable.
        assertEquals(R.drawable.cart1, ((BaseActivity) device.top()).getCartManager().getCartIconResIdForCurrentCount());

        device.tap("Edit").tap("+");
        assertEquals(before - 2, backend.freeUnits(CORAL_S));
        // Two units show as $118, so one unit costs $59, which matches the checkout total in
        // CheckoutTest.
        assertTrue(device.describe(), device.visibleTexts().contains("$118"));

        device.tap("Delete");
        assertEquals(before, backend.freeUnits(CORAL_S));
        assertFalse(device.describe(), device.visibleTexts().contains(TITLE));
    }

    /** A quantity the stock can't cover is refused: an error shows and the cart keeps its units. */
    @Test
    public void quantityBeyondTheStockIsRefused() throws Exception {
        BackendServer backend = AppTestRunner.backend();
        Device device = SignInTest.signedIn().link(PRODUCT_LINK).tap("M").tap("Add to cart").tap("Edit").tap("+");
        // Adding M and pressing + once reserves two units and leaves no free M units, so the next
        // + has nothing left to take.
        assertEquals(0, backend.freeUnits(CORAL_M));

        device.tap("+");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.freeUnits(CORAL_M));
        assertTrue(device.describe(), device.visibleTexts().contains("$118"));
        device.tap("Delete");
    }

    /** A tap on a cart item opens its product, with the reserved colour and size chosen. */
    @Test
    public void tapOnAnItemOpensItsProduct() throws Exception {
        Device device = addToCart(SignInTest.signedIn()).back();
        device.tap("Cart").tap(TITLE);

        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Linen Wrap Dress"));
        device.tap("Cart").tap("Edit").tap("Delete");
    }
}
