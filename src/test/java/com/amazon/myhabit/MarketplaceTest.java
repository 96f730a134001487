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
 * J16, the multi-marketplace build: with no marketplace chosen the launcher opens the picker; the
 * chosen marketplace's language shows, and a link to another marketplace switches to its language.
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.Build("multimarketplace")
public class MarketplaceTest {

    private static boolean showsSaleEnding(Device device, String ending) {
        return device.visibleTexts().stream().anyMatch(t -> t.startsWith(ending + " "));
    }

    @Test
    public void theChosenMarketplacesLanguageShowsAndALinkToAnotherSwitchesIt() {
        Device device = new Device().launch();
        assertEquals(SelectLocaleActivity.class, device.top().getClass());

        device.tap("- Spain");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Termina"));

        device.link("myhabit://locale_de/#page=g&dept=men");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Endet"));
    }

    @Test
    public void aLinkOfTheUsStoreKeepsTheMarketplace() {
        Device device = new Device().launch().tap("- Italy").link("myhabit://locale_us/#page=g&dept=men");
        assertTrue(device.describe(), showsSaleEnding(device, "Finisce"));
    }

    @Test
    public void theLaterAppsPickerStoresItsChoiceTheSameWay() {
        Device device = new Device().start("com.amazon.buyvip.SelectLocaleActivity", Collections.emptyMap()).tap("- Germany");

        device.launch();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), showsSaleEnding(device, "Endet"));
    }
}
