/*
 * Drives the app through browsing against the test backend: opening sales, expanding a sale
 * description, paging the products grid, sorting, refining by size and resetting, handling an
 * empty filtered result, and reaching products from a drawer category and from sale links. Each
 * test launches a fresh Device and checks the visible texts and the top activity.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * A sale or a category browsed from its products grid (the backend's pages hold two products,
 * sale S1001 "Marina Lane" has four).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseSaleOrCategoryTest {

    @Test
    public void aTapOnASaleShowsItsProductsAndAProductTapItsDetail() {
        Device device = new Device().launch().tap("Stride & Co.").waitFor("Canvas Low-Top Sneaker");
        // Another sale's products must not show, so the grid holds only the opened sale.
        assertFalse(device.visibleTexts().contains("Linen Wrap Dress"));

        // Opening a second sale after the first checks that the grid is rebuilt rather than left
        // holding the earlier sale's items.
        device.back().tap("Marina Lane").waitFor("Linen Wrap Dress");
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertFalse(device.visibleTexts().contains("Canvas Low-Top Sneaker"));

        device.tap("Linen Wrap Dress").waitFor("A relaxed wrap dress in washed linen.");
        assertEquals(ProductDetailActivity.class, device.top().getClass());
    }

    /** A sale's description (HTML in a web view) shows on the live sale behind its expander, and on an upcoming sale's preview. */
    @Test
    public void aSalesDescriptionShowsBehindItsExpanderAndOnThePreview() {
        Device device = new Device().launch().tap("Marina Lane").waitFor("Description \u25BC");
        assertFalse(device.visibleTexts().contains("Breezy linen dresses and tops for warm days."));

        device.tap("Description \u25BC");
        assertTrue(device.describe(), device.visibleTexts().contains("Breezy linen dresses and tops for warm days."));

        // An upcoming sale is reached through the drawer, and its preview shows the description
        // without a tap on an expander.
        device.back().tap("Navigate up").tap("Upcoming sales").tap("ONDINE SWIM");
        assertTrue(device.describe(), device.visibleTexts().contains("Swimwear for the season ahead."));
    }

    @Test
    public void theEndOfTheGridLoadsTheNextPage() {
        Device device = new Device().launch().tap("Marina Lane").waitFor("Tiered Maxi Dress");
        // Woven Straw Tote is on the second page, so it must be absent before scrolling.
        assertFalse(device.visibleTexts().contains("Woven Straw Tote"));

        device.scroll().waitFor("Woven Straw Tote");
        // A second scroll at the end must not fetch the same page again, so the product shows
        // exactly once.
        device.scroll();
        List<String> texts = device.visibleTexts();
        assertEquals(texts.indexOf("Woven Straw Tote"), texts.lastIndexOf("Woven Straw Tote"));
    }

    @Test
    public void aSortOptionReordersTheProducts() {
        Device device = new Device().launch().tap("Marina Lane").waitFor("Linen Wrap Dress");

        // The options slide out under the header; a tap on the header closes them again.
        device.tap("Sort by: Featured").tap("Price: Low to High").tap("Sort by: Price: Low to High").waitFor("Striped Boat-Neck Top");
        List<String> texts = device.visibleTexts();
        assertTrue(texts.indexOf("Striped Boat-Neck Top") < texts.indexOf("Woven Straw Tote"));
        // Sorted by price with two products to a page, the first page holds the cheapest ones.
        assertFalse("the dearer ones come on the next page", texts.contains("Linen Wrap Dress"));
    }

    @Test
    public void refiningBySizeNarrowsTheProductsAndResetRestoresThem() {
        Device device = new Device().launch().tap("Marina Lane").waitFor("Linen Wrap Dress");

        device.tap("Refine").tap("SIZE").tap("XL").tap("Done").waitFor("Striped Boat-Neck Top");
        assertFalse(device.visibleTexts().contains("Linen Wrap Dress"));
        // The one page of results ends the grid where it shows.
        device.scroll();
        // Scrolling must neither leave the activity nor replace the only result.
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.visibleTexts().contains("Striped Boat-Neck Top"));

        device.tap("Refine").tap("Reset").tap("Done").waitFor("Linen Wrap Dress");
    }

    @Test
    public void anEmptyResultOffersToClearTheSelections() {
        // Opens a search link already filtered to a size with no matches; the empty view offers to
        // clear the filter.
        Device device = new Device().launch()
                .link("myhabit://localhost/#page=s&dept=women&node=w-clothing&sr_size=XXL")
                .waitFor("Clear current selection");
        // Texts here carry the sale name in front of the product name.
        assertFalse(device.visibleTexts().contains("Marina Lane Striped Boat-Neck Top"));

        device.tap("Clear current selection").waitFor("Marina Lane Linen Wrap Dress");
    }

    @Test
    public void aDrawerCategoryAndASaleLinkOpenTheirProducts() {
        Device device = new Device().launch().tap("Marina Lane").waitFor("Linen Wrap Dress");
        // The drawer item's count leads to a list headed Dresses, and the top, which is not a
        // dress, must be absent.
        device.tap("Navigate up").tap("Women").tap("Clothing").tap("Dresses (2)").waitFor("Marina Lane Tiered Maxi Dress");
        assertTrue(device.visibleTexts().contains("Dresses"));
        assertFalse(device.visibleTexts().contains("Marina Lane Striped Boat-Neck Top"));

        // A sale link opens that sale's product grid directly.
        device.link("myhabit://localhost/#page=b&dept=men&sale=S1003").waitFor("Flannel Work Shirt");
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());

        // A sale the backend does not know leads back to the live sales.
        device.link("myhabit://localhost/#page=b&dept=men&sale=S9999");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }
}
