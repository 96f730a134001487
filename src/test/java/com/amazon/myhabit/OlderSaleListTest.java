/*
 * Starts the older BrowseListActivity directly with the extras its starter would pass, through
 * startSaleList, which LocalStoreTest also uses. The data URL points the list at the backend's
 * sale data on the runner's port. The tests check size filtering through the Refine menu, and that
 * a product opened from a filtered list shows the filtered size already chosen.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amazon.myhabit.activity.BrowseListActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.models.DepartmentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The older product list of a sale, started with the extras of BrowseListActivity.Starter. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderSaleListTest {

    static Device startSaleList(Device device, String saleId, String department) {
        Map<String, Serializable> extras = new LinkedHashMap<String, Serializable>();
        extras.put(BrowseListActivity.SALE_ID_EXTRA, saleId);
        // The URL is built from the backend port and the sale id, so S1001 gives /data/sale/S1001.
        extras.put(BrowseListActivity.DATA_URL_EXTRA, "http://localhost:" + AppTestRunner.BACKEND_PORT + "/data/sale/" + saleId);
        extras.put(BrowseListActivity.TITLE_EXTRA, saleId);
        // The department travels as a DepartmentKey, which must be Serializable to sit in the
        // extras map.
        extras.put(BrowseListActivity.DEPARTMENT_EXTRA, new DepartmentKey(department));
        return device.start(BrowseListActivity.class.getName(), extras);
    }

    @Test
    public void theSaleListShowsItsProductsAndFiltersThemBySize() {
        Device device = startSaleList(new Device().launch(), "S1001", "women").waitFor("Linen Wrap Dress");
        assertEquals(BrowseListActivity.class, device.top().getClass());

        // XL keeps only the boat-neck top and hides the wrap dress.
        device.tap("Refine").tap("XL").waitFor("Striped Boat-Neck Top");
        assertFalse(device.visibleTexts().contains("Linen Wrap Dress"));

        device.tap("Refine").tap("Clear current selection").waitFor("Linen Wrap Dress");
    }

    @Test
    public void aProductOfTheFilteredListOpensOnTheChosenSize() {
        Device device = startSaleList(new Device().launch(), "S1003", "men").waitFor("Oxford Button-Down");

        device.tap("Refine").tap("S").waitFor("Flannel Work Shirt");
        device.tap("Flannel Work Shirt").waitFor("A brushed flannel shirt with two chest pockets.");
        assertEquals(ProductDetailActivity.class, device.top().getClass());
        List<String> texts = device.visibleTexts();
        // The text right after the Size: label is the chosen size, so S must have carried over
        // from the filter.
        assertEquals("S", texts.get(texts.indexOf("Size:") + 1));
    }
}
