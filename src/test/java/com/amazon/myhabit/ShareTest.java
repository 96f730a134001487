/*
 * Shares sale screens through the share action and checks the intents that leave the app. The
 * first test follows the shared link back into the app. The second collects the plain link through
 * Messages, then checks that Facebook and Pinterest each received that same link in their own
 * form.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.amazon.myhabit.activity.categories.BrowseListForCategoriesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** A sale screen's share action hands its link to the app the user picks. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    @Test
    public void sharingASaleSendsItsLinkAndTheLinkLeadsBack() {
        Device device = new Device().launch().link("myhabit://locale_us/#page=b&dept=men&sale=S1003");

        // Tapping an app in the chooser sends the share to it; the last intent out is that send.
        device.tap("Share via").tap("Messages");

        Intent sent = last(device.externalIntents());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.messaging", sent.getComponent().getPackageName());
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        Uri shared = Uri.parse(link);
        // The shared link is a redirect path carrying ref_=mh_share_event; its host is not
        // checked.
        assertEquals("/redirect", shared.getPath());
        assertEquals("mh_share_event", shared.getQueryParameter("ref_"));

        // Opening the shared link in the app must land on the same sale's browse list.
        device.back().link(link);
        assertEquals(BrowseListForCategoriesActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Flannel Work Shirt"));
    }

    /** Facebook and Pinterest take the share through their SDKs, with the same link; no plain send goes to them. */
    @Test
    public void facebookAndPinterestShareThroughTheirSdks() {
        Device device = new Device().launch().link("myhabit://locale_us/#page=b&dept=women&sale=S1001");

        device.tap("Share via").tap("Messages");
        // The Messages share gives the plain link, which the other two targets must carry
        // unchanged.
        String link = last(device.externalIntents()).getStringExtra(Intent.EXTRA_TEXT);

        device.tap("Share via").tap("Facebook");
        Intent facebook = last(device.externalIntents());
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", facebook.getAction());
        assertEquals(link, facebook.getStringExtra("com.facebook.platform.extra.LINK"));
        assertEquals("Marina Lane", facebook.getStringExtra("com.facebook.platform.extra.TITLE"));

        device.tap("Share via").tap("Pinterest");
        Intent pin = last(device.externalIntents());
        // Pinterest gets a view intent on its web host, with the link as the url query parameter.
        assertEquals(Intent.ACTION_VIEW, pin.getAction());
        assertEquals("www.pinterest.com", pin.getData().getHost());
        assertEquals(link, pin.getData().getQueryParameter("url"));

        // Exactly three intents left the app, one per tap, so neither SDK share also sent a plain
        // send.
        assertEquals(3, device.externalIntents().size());
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
