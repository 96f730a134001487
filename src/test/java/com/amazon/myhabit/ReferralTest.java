/*
 * Sends the install-referrer broadcast to a launched app and checks the tag that the next
 * clickstream call carries. tagOfNextPageView opens a sale to cause a page view, takes the first
 * clickstream event logged after it, and pulls the tag value out with a regular expression.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The install referrer's source is kept and goes out as the tag of the clickstream calls. */
@RunWith(AppTestRunner.class)
public class ReferralTest {

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Test
    public void theReferrersSourceTagsTheNextClickstreamCall() throws Exception {
        Device device = new Device().launch();

        // The referrer extra is a query string; only its utm_source value is expected to be kept.
        device.broadcast(INSTALL_REFERRER, Collections.singletonMap("referrer", "utm_source=newsletter&utm_medium=email"));

        assertEquals("newsletter", tagOfNextPageView(device));
    }

    /** A referrer without a source is ignored; the first source stays when another referrer comes. */
    @Test
    public void onlyTheFirstSourceIsKept() throws Exception {
        Device device = new Device().launch();

        device.broadcast(INSTALL_REFERRER, Collections.singletonMap("referrer", "utm_medium=cpc"));
        // No tag appears at all, since the pattern finds nothing and the helper returns null.
        assertEquals(null, tagOfNextPageView(device));

        device.broadcast(INSTALL_REFERRER, Collections.singletonMap("referrer", "utm_source=partner&utm_medium=cpc"));
        // A later referrer with a source must not overwrite the source already kept.
        device.broadcast(INSTALL_REFERRER, Collections.singletonMap("referrer", "utm_source=other"));
        assertEquals("partner", tagOfNextPageView(device));
    }

    /** Opens a sale (a page view) and returns the tag of the clickstream call it makes. */
    private static String tagOfNextPageView(Device device) throws Exception {
        // Counts events first so only entries logged by this page view are searched.
        int seen = AppTestRunner.backend().events().size();
        device.link("myhabit://locale_us/#page=b&dept=women&sale=S1001");
        List<String> events = AppTestRunner.backend().events();
        String call = events.subList(seen, events.size()).stream().filter(e -> e.startsWith("clickstream ")).findFirst().orElse(null);
        assertTrue(events.toString(), call != null);
        // Matches tag=[...] after a brace or space, so a longer key ending in tag does not match;
        // group 1 is what lies between the brackets, so {tag=[partner], ...} gives partner.
        Matcher tag = Pattern.compile("[{ ]tag=\\[([^\\]]*)\\]").matcher(call);
        return tag.find() ? tag.group(1) : null;
    }
}
