package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.productdetail.ExtraInformationActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.activity.productdetail.SizeChartActivity;
import com.amazon.myhabit.entities.ProductDetails;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

/** The product detail page, reached by a link, and its way to the cart or the waitlist. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailTest {

    private static final String DRESS = "myhabit://localhost/#page=d&asin=B1001A0100&sale=S1001";
    private static final String MAXI_DRESS = "myhabit://localhost/#page=d&asin=B1001A0200&sale=S1001";
    private static final String TOTE = "myhabit://localhost/#page=d&asin=B1001A0400&sale=S1001";
    private static final String BOOT = "myhabit://localhost/#page=d&asin=B1002A0300&sale=S1002";

    @Test
    public void aLinkedProductShowsItsDataAndChoicesAndAsksForSignInBeforeTheCart() {
        Device device = new Device().launch().link(DRESS);

        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().containsAll(Arrays.asList("Linen Wrap Dress", "$59.00", "$148.00", "Coral")));
        assertEquals(0xe9735d, shownColour(device));

        device.tap("Navy").tap("M");
        assertEquals("Add to cart", buttonTextOnceItIs("Add to cart", device));
        assertEquals(0x1f3a5f, shownColour(device));
        assertTrue(device.describe(), device.visibleTexts().contains("Navy"));

        device.tap("Size chart").tap("Women");
        assertEquals(SizeChartActivity.class, device.top().getClass());
        WebView chart = (WebView) device.top().findViewById(R.id.sizeChartWebview);
        assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith("/sizechart/apparel_women"));

        device.back().tap("Material");
        assertEquals(ExtraInformationActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Linen"));

        device.back().tap("Add to cart");
        assertEquals(WebViewActivity.class, device.top().getClass());
    }

    /** The bullets of every group of the product's description are kept, in order. */
    @Test
    public void theBulletsOfEveryDescriptionGroupAreKept() throws Exception {
        ProductDetails details = new ProductDetails();
        details.parse(new JSONObject("{\"detailJSON\": {\"choices\": [], \"variationMatrix\": {\"dimensionMatrix\": [], \"asinMatrix\": []},"
                + " \"asins\": [], \"main\": {\"altviews\": []}}, \"productDescription\": {\"shortProdDesc\": \"A dress.\","
                + " \"bullets\": [{\"bulletsList\": [\"100% linen\", \"A dress.\"]}, {\"bulletsList\": [\"Tie waist\"]}]}}"));
        assertEquals(Arrays.asList("100% linen", "Tie waist"), details.getProductDescription());
    }

    /** The size chart tab loads the backend's table of the product's kind for that department. */
    @Test
    public void theSizeChartShowsTheMeasurementsOfTheTappedDepartment() throws IOException {
        Device device = new Device().launch().link(BOOT).tap("Size chart").tap("Men").web(null);
        assertTrue(device.describe(), device.visibleTexts().containsAll(Arrays.asList("Size chart: shoes (men)", "9 10.6 42", "12 11.6 45")));
    }

    /** The picture opens the gallery of the shown colour; its video is fetched into a file and played; back closes it. */
    @Test
    public void thePictureOpensTheGalleryWithTheVideo() {
        Device device = new Device().launch().link(DRESS).tap("Product picture");
        View gallery = device.top().findViewById(R.id.altViewContainer);
        assertEquals(View.VISIBLE, gallery.getVisibility());

        // The video's thumbnail (after the two images) shows a play sign and no text.
        device.top().findViewById(R.id.altviewNavContainer).findViewWithTag("thumbnailImage2").performClick();
        device.settle();
        VideoView video = (VideoView) gallery.findViewWithTag("VideoView2");
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getVideoURIString(), new File(URI.create(shadowOf(video).getVideoURIString())).length() > 0);

        device.back();
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(ProductDetailActivity.class, device.top().getClass());
    }

    /** Free units go to the cart; units held only in members' carts offer the waitlist; none left is sold out. */
    @Test
    public void theButtonFollowsTheStockOfTheChosenVariation() {
        Device device = new Device().launch().link(MAXI_DRESS).tap("XS");
        assertEquals("Join the waitlist", buttonTextOnceItIs("Join the waitlist", device));
        assertTrue(buyButton(device).isEnabled());

        device.link(TOTE);
        assertEquals("Sold out", buttonTextOnceItIs("Sold out", device));
        assertFalse(buyButton(device).isEnabled());
    }

    /** The cart call goes over https; the page then knows the variation is in the cart, and the waitlist takes the customer. */
    @Test
    public void aSignedInCustomerReservesAndJoinsTheWaitlist() throws Exception {
        Device device = SignInTest.signedIn();
        int free = AppTestRunner.backend().freeUnits("B1001A0123");

        device.link(DRESS).tap("Navy").tap("L");
        buttonTextOnceItIs("Add to cart", device);
        device.tap("Add to cart");
        assertEquals("In your cart", buttonTextOnceItIs("In your cart", device));
        assertEquals(free - 1, AppTestRunner.backend().freeUnits("B1001A0123"));

        device.link(DRESS).tap("Navy").tap("L");
        assertEquals("In your cart", buttonTextOnceItIs("In your cart", device));

        device.link(MAXI_DRESS).tap("XS");
        buttonTextOnceItIs("Join the waitlist", device);
        device.tap("Join the waitlist");
        assertEquals("Added to the waitlist", buttonTextOnceItIs("Added to the waitlist", device));
    }

    @Test
    public void aProductItsSaleLacksOffersARetryAndCancelLeavesThePage() {
        Device device = new Device().launch().link("myhabit://localhost/#page=d&asin=B1001A9900&sale=S1001");
        assertNotNull(device.dialog());

        device.tap("Retry");
        assertNotNull(device.dialog());
        device.tap("Cancel");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }

    private static Button buyButton(Device device) {
        return (Button) device.top().findViewById(R.id.product_detail_buy_button);
    }

    /** The buy button's text once it reads as expected, or after ten seconds: the cart calls answer on their own time. */
    private static String buttonTextOnceItIs(String expected, Device device) {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(buyButton(device).getText().toString()) && System.currentTimeMillis() < end) {
            device.settle();
        }
        return buyButton(device).getText().toString();
    }

    /** The colour of the product picture (the data's images are solid colours). */
    private static int shownColour(Device device) {
        View image = device.top().findViewById(R.id.product_detail_image);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        return bitmap.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
    }
}
