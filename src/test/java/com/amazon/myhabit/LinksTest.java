/*
 * Feeds links into the running app, either as the system would through Device.link or from inside
 * the app through LinkManager.handleLink. Each test checks which activity ends up on top and what
 * it shows. The links cover custom-scheme deep links by page type, locale hosts, redirect wrappers
 * from mail, the reset link, and web pages inside and outside the app. Every handleLink call is
 * followed by settle, so the started activity is on top before it is checked.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.amazon.myhabit.activity.AccountActivity;
import com.amazon.myhabit.activity.SplashScreenActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.productdetail.ProductDetailActivity;
import com.amazon.myhabit.deeplinking.LinkManager;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Links reach the app as Android delivers them (the launcher's VIEW filter) or from inside
 * it (banners, tiles, messages), and each opens its screen.
 */
@RunWith(AppTestRunner.class)
public class LinksTest {

    @Test
    public void aSaleLinkOpensTheSale() {
        Device device = new Device().launch();
        // The link is built from the app's own deep-link format string, so the test follows
        // whatever scheme and host that string sets.
        String link = String.format(device.top().getString(R.string.deep_link_format), "page=b&dept=women&sale=S1001");

        device.link(link);

        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Linen Wrap Dress"));
    }

    /** Pages d, s, g and referrals open their screens; an unknown page and another locale's link fall back as the code says. */
    @Test
    public void eachPageOpensItsScreen() {
        Device device = new Device().launch();

        // The page parameter picks the screen: d opens a product by asin and sale, s a category
        // node, g a department gateway, and referrals the account page.
        device.link("myhabit://locale_us/#page=d&asin=B1003A0100&sale=S1003");
        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Flannel Work Shirt"));

        device.link("myhabit://locale_us/#page=s&dept=men&node=m-shirts");
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Northfield Oxford Button-Down"));

        // A link with another locale's host still opens the gateway on the department it names.
        device.link("myhabit://locale_de/#page=g&dept=men");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertEquals("men", ((ActiveSalesActivity) device.top()).getSelectedDepartment().getTextualRepresentation());

        device.link("myhabit://locale_us/#page=referrals");
        assertEquals(AccountActivity.class, device.top().getClass());
        WebView page = (WebView) device.top().findViewById(R.id.webview);
        // The account page loads the referral invite into its web view, and the shadow reports the
        // last URL the web view was asked to load.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/referralinvite"));

        // An unknown page falls back to the gateway, even though the link names a sale.
        device.link("myhabit://locale_us/#page=nosuchpage&sale=S1001");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }

    /** Mail links wrap the location: /redirect?url= (shared links) and /r?U=. */
    @Test
    public void redirectLinksOpenTheLocationTheyCarry() {
        Device device = new Device().launch();

        // The shared link's real target is the url parameter. It is encoded so that its own # and
        // & stay inside the value instead of ending the redirect's query.
        device.link("http://localhost:18443/redirect?ref_=mh_share_event&url=" + Uri.encode("http://localhost:18443#page=b&dept=men&sale=S1003"));
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Flannel Work Shirt"));

        // The U parameter carries a whole custom-scheme link, which is unwrapped in the same way.
        device.link("http://localhost:18443/r?U=" + Uri.encode("myhabit://locale_us/#page=d&asin=B1001A0300&sale=S1001"));
        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Striped Boat-Neck Top"));
    }

    /** The reset link clears the app's data and starts it again at the gateway, once. */
    @Test
    public void theResetLinkRestartsTheApp() {
        Device device = new Device().launch().link("myhabit://locale_us/#page=b&dept=women&sale=S1001");

        device.link("myhabit://reset");

        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Women"));
        // No intent leaves the app, so the restart happens inside it rather than through the
        // launcher or a browser.
        assertTrue(device.externalIntents().isEmpty());
    }

    /**
     * Links inside the app (banners, seasonal tiles, product messages): relative ones are the
     * app's, its help and account pages open in its web view, other sites in the browser and
     * another marketplace's links go through the launcher in that locale.
     */
    @Test
    public void linksInsideTheAppGoWhereTheirKindSays() {
        Device device = new Device().launch();

        // A path with no scheme or host is treated as one of the app's own links.
        LinkManager.handleLink(Uri.parse("/#page=b&sale=S1002&dept=women"), device.top());
        device.settle();
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Canvas Low-Top Sneaker"));

        // resolvePath turns a site path into a full URL, and account pages like this one open in
        // the app's web view.
        LinkManager.handleLink(LinkManager.resolvePath("/my-account#orders"), device.top());
        device.settle();
        assertTrue(device.top() instanceof WebViewActivity);

        LinkManager.handleLink(Uri.parse("https://example.org/lookbook"), device.top());
        device.settle();
        // A foreign site leaves the app: the last outside intent carries its URL unchanged.
        Intent outside = device.externalIntents().get(device.externalIntents().size() - 1);
        assertEquals("https://example.org/lookbook", outside.getDataString());

        // The it. subdomain names another marketplace, so the link goes through the launcher in
        // that locale and ends on the product page.
        LinkManager.handleLink(Uri.parse("http://it.localhost/#page=d&asin=B1004A0100&sale=S1004"), device.top());
        device.settle();
        assertEquals(ProductDetailActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Enameled Dutch Oven"));
    }
}
