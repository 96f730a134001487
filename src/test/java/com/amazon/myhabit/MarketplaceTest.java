/*
 * Runs the multi-marketplace build and judges the active language by the word that opens the
 * sale-ending text, such as Termina for Spanish or Endet for German. The tests cover the
 * first-launch picker, switching from the account page after sign-in, switching through a link's
 * locale host, and the later app's own picker activity started by class name.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.SelectLocaleActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

/**
 * The multi-marketplace build: with no marketplace chosen the launcher opens the picker; the
 * chosen marketplace's language shows; another one, chosen from the account page or named by a
 * link, switches to its language.
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.Build("multimarketplace")
public class MarketplaceTest {

    private static boolean showsSaleEnding(Device device, String ending) {
        // The trailing space means a longer word that merely starts with the prefix doesn't count
        // as a match.
        return device.visibleTexts().stream().anyMatch(t -> t.startsWith(ending + " "));
    }

    @Test
    public void theChosenMarketplacesLanguageShowsAndAnotherChosenOnTheAccountPageSwitchesIt() throws Exception {
        Device device = new Device().launch();
        assertEquals(SelectLocaleActivity.class, device.top().getClass());

        device.tap("- Spain");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Termina"));

        // The account page is reached signed in: sign in from the cart, close the cart, go up to
        // the drawer, then open the account web page.
        device.tap("Cart").tap("Sign in").web("email=jane.doe@example.com&password=habit-2024").tap("Cart")
                .tap(device.top().getString(android.support.v7.appcompat.R.string.abc_action_bar_up_description))
                .tap("Your account").web(null).tap("Change marketplace");
        assertTrue(device.describe(), device.visibleTexts().contains("Cambiar de país"));
        device.tap("- Italy");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Finisce"));
    }

    @Test
    public void aLinkToAnotherMarketplaceSwitchesToItsLanguageAndOneOfTheUsStoreKeepsIt() {
        // A US-locale link keeps the Spanish language, while the German link that follows switches
        // it.
        Device device = new Device().launch().tap("- Spain").link("myhabit://locale_us/#page=g&dept=men");
        assertTrue(device.describe(), showsSaleEnding(device, "Termina"));

        device.link("myhabit://locale_de/#page=g&dept=men");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Endet"));
    }

    @Test
    public void theLaterAppsPickerStoresItsChoiceTheSameWay() {
        // The picker is started by the later app's class name, and the plain launch after it must
        // skip the picker and open the gateway in German.
        Device device = new Device().start("com.amazon.buyvip.SelectLocaleActivity", Collections.emptyMap()).tap("- Germany");

        device.launch();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Endet"));
    }
}
