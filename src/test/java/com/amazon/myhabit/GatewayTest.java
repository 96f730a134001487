/*
 * Checks the live-sales gateway by reading only the texts of the department page the pager
 * currently shows, through shownPage. Reading the whole screen would also pick up neighbouring
 * pages. The tests cover switching tabs, a department emptied when its last sale ends, the
 * seasonal tab's tiles, and the department banner, whose tap is checked on screen and in the
 * backend's events.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.UpcomingSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** The live sales gateway, one tab per department. */
@RunWith(AppTestRunner.class)
public class GatewayTest {

    @Test
    public void aTapOnATabShowsThatDepartmentsLiveSales() {
        Device device = new Device().launch();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(shownPage(device).toString(), shownPage(device).contains("MARINA LANE"));

        device.tap("Men");

        List<String> men = shownPage(device);
        assertTrue(men.toString(), men.contains("NORTHFIELD OUTFITTERS"));
        // The women's sale must be gone from the page, which shows the pager moved to the men's
        // page rather than adding to the current one.
        assertFalse(men.toString(), men.contains("MARINA LANE"));
    }

    /** The sales are refreshed when one ends; a department left with none links to the upcoming sales. */
    @Test
    public void aDepartmentWhoseLastSaleEndedLinksToTheUpcomingSales() {
        Device device = new Device().launch().tap("Home");
        assertTrue(shownPage(device).toString(), shownPage(device).contains("HEARTH & TABLE"));

        // The wait must run past the end of Home's last sale in the backend data; a shorter wait
        // would leave HEARTH & TABLE on the page.
        device.waitMinutes(91);

        assertTrue(shownPage(device).toString(), shownPage(device).contains("No sales right now."));
        device.tap("See upcoming sales");
        assertEquals(UpcomingSalesActivity.class, device.top().getClass());
    }

    /** The seasonal department is a tab of scheduled sale tiles; a tile opens its sale. */
    @Test
    public void theSeasonalTabsTilesOpenTheirSales() {
        Device device = new Device().launch().tap("Summer Week");
        // Seasonal tiles show sale names in title case, unlike the upper-case names on the gateway
        // pages.
        assertTrue(shownPage(device).toString(), shownPage(device).contains("Northfield Outfitters"));

        device.tap("Marina Lane");

        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("MARINA LANE"));
    }

    /** The department's banner, a web view of the backend's HTML, opens the sale it links to and sends its tag. */
    @Test
    public void aTapOnTheDepartmentBannerOpensItsSaleAndSendsItsTag() throws Exception {
        Device device = new Device().launch();
        // Events already logged are counted, so only the events caused by the banner tap are
        // searched.
        int seen = AppTestRunner.backend().events().size();

        device.tap("Summer Week: new events every morning");

        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("MARINA LANE"));
        List<String> events = AppTestRunner.backend().events();
        // The banner's tag reaches the backend together with its banner and slot; the slot is
        // women, the department shown at launch.
        assertTrue(events.toString(), events.subList(seen, events.size()).contains("tag {banner=[summer-week], slot=[women]}"));
    }

    /** The texts of the department page that the pager shows. */
    static List<String> shownPage(Device device) {
        ViewPager pager = (ViewPager) device.top().findViewById(R.id.pager);
        // Asking the adapter for the current position yields that page's fragment, and
        // Device.texts walks its view tree into the list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        List<String> texts = new ArrayList<String>();
        Device.texts(page.getView(), texts);
        return texts;
    }
}
