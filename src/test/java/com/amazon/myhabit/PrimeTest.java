/*
 * Drives a fresh app through the Device host to the Prime offer screen and checks where its
 * controls lead. Each check looks at one of three things: the class of the top activity, the
 * intents that left the app, or the URL a web view loaded. Each test builds its own Device and
 * moves through the navigation drawer by tapping visible labels, so those labels must match the
 * app's strings. The third test signs in first and then relaunches twice, which shows the
 * early-access message appears at one start only.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.amazon.myhabit.activity.OneTimePrimeMessageActivity;
import com.amazon.myhabit.activity.PrimeUpsellActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.activity.gateway.PreviewUpcomingSaleActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The Prime offer, from the upcoming sales' Prime badge (on a tablet, where the gateway shows
 * it) and from an upcoming sale's preview; its links open in the app, its button in the browser.
 * A Prime customer is told once of the early access.
 */
@RunWith(AppTestRunner.class)
public class PrimeTest {

    /**
     * The tap on "prime" needs the badge, which the gateway only shows in this configuration, so
     * the large qualifier must stay.
     */
    @Test
    @Config(qualifiers = "large")
    public void thePrimeBadgeOpensTheOfferWhoseLinksOpenInTheAppAndButtonInTheBrowser() {
        Device device = new Device().launch().tap("Navigate up").tap("Upcoming sales").tap("prime");
        assertEquals(PrimeUpsellActivity.class, device.top().getClass());

        device.tap("Start your Prime trial");
        // Takes the last of the intents sent outside the app, which this tap is expected to have
        // added.
        Intent browser = device.externalIntents().get(device.externalIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix up to redirectURL= is compared, so whatever redirect target follows does
        // not affect the test; the full URI is the failure message.
        assertTrue(String.valueOf(browser.getData()), String.valueOf(browser.getData()).startsWith("https://localhost:18443/primeSignupRedirect?redirectURL="));

        device.tap("Already a Prime member?");
        assertEquals(WebViewActivity.class, device.top().getClass());
        // The link opens in the app's own WebViewActivity rather than a browser. The URL it loaded
        // is compared with the string resource, so a changed resource keeps the test in step.
        assertEquals(device.top().getString(R.string.prime_upsell_already_subscribed_link), ((WebView) device.top().findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void anUpcomingSalesPreviewLeadsToTheOffer() {
        Device device = new Device().launch().tap("Navigate up").tap("Upcoming sales");
        // The sale's row text may carry more after the sale name, so the full label is looked up
        // among the visible texts; get() fails the test with NoSuchElementException if no such
        // sale is listed.
        String sale = device.visibleTexts().stream().filter(t -> t.startsWith("ONDINE SWIM")).findFirst().get();
        device.tap(sale);
        assertEquals(PreviewUpcomingSaleActivity.class, device.top().getClass());

        // The button's label is read from resources rather than written out, so it follows the
        // current strings.
        device.tap(device.top().getString(R.string.prime_sale_preview_learn_more));
        assertEquals(PrimeUpsellActivity.class, device.top().getClass());
    }

    @Test
    public void aPrimeCustomerIsToldOnceOfTheEarlyAccess() throws Exception {
        // Signs in from the cart drawer; the string given to web carries the form fields as a
        // query string.
        Device device = new Device().launch().tap("Cart").tap("Sign in").web("email=pat.lee@example.com&password=habit-2024");
        // Closing the drawer, leaving and launching again brings up the message: it appears at a
        // start, not right after sign-in.
        device.tap("Cart").back().launch();
        assertEquals(OneTimePrimeMessageActivity.class, device.top().getClass());

        device.tap("Learn more");
        assertEquals(device.top().getString(R.string.prime_onetime_learn_more_link), ((WebView) device.top().findViewById(R.id.webview)).getUrl());
        // Continue dismisses the message and lands on the gateway's active sales.
        device.back().tap("Continue");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());

        // A second relaunch goes straight to the active sales, so the message is not shown again.
        device.back().launch();
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
    }
}
