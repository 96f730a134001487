/*
 * Drives the debug build's debug screen, which debugScreen reaches through the gateway drawer, and
 * checks that what it changes reaches the app. This covers settings and weblab overrides that
 * outlive a process end, a crash replayed as an uploaded metric, the deep-link tester, the image
 * cache and bus logging. Checks against the backend record how many events exist before acting and
 * look only at the events added after.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.myhabit.activity.DebugActivity;
import com.amazon.myhabit.activity.gateway.ActiveSalesActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.myhabit.image.QuarterdeckImage;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The debug build: the drawer's debug entry opens the debug screen, whose saved custom host is
 * the one the next start talks to; its crash, deep-link, cache and weblab tools; the bus logged.
 */
@RunWith(AppTestRunner.class)
@AppTestRunner.Build("debug")
public class DebugBuildTest {

    private static Device debugScreen() {
        return new Device().launch().tap("Navigate up").tap("Debug");
    }

    @Test
    public void theSavedCustomHostAndTogglesServeTheNextStart() {
        Device device = debugScreen();
        String customHost = device.top().getResources().getStringArray(R.array.server_list)[0];

        device.tap("Custom host: off").tap("Metrics reporting: off").tap("Save and restart");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());

        // endProcess drops all in-memory state, so whatever shows after the new launch must come
        // from what was saved.
        device.endProcess().launch().tap("Navigate up").tap("Debug");
        List<String> shown = device.visibleTexts();
        assertEquals(device.describe(), "http://" + customHost, shown.get(0));
        assertTrue(device.describe(), shown.contains("Custom host: on") && shown.contains("Metrics reporting: on"));
        assertTrue(device.describe(), shown.contains("Ignore URL whitelist: off"));
    }

    @Test
    public void theCrashButtonsCrashIsReplayedAsAMetricAtTheNextStart() throws Exception {
        Device device = debugScreen().tap("Crash");
        assertNull(device.top());

        int seen = AppTestRunner.backend().events().size();
        device.launch().waitMinutes(2);
        List<String> events = AppTestRunner.backend().events();
        // Only the events added since the crash are joined, one per line, so a failure message
        // shows exactly what the relaunch uploaded.
        String uploads = String.join("\n", events.subList(seen, events.size()));
        assertTrue(uploads, uploads.contains("Application:Crash:"));
        assertTrue(uploads, uploads.contains("Crash:RuntimeException:"));
    }

    @Test
    public void theDeepLinkTesterOpensALinkOrTellsWhyNot() throws Exception {
        // Text that isn't a link makes the tester show its exception message instead of navigating
        // anywhere.
        Device device = debugScreen().type("Deep link", "not a link").tap("Open deep link");
        assertTrue(device.describe(), device.visibleTexts().contains("Exception while trying to open deep link"));

        int seen = AppTestRunner.backend().events().size();
        device.back().type("Deep link", "myhabit://deeplink#page=g&dept=men").tap("Open deep link");
        assertEquals(ActiveSalesActivity.class, device.top().getClass());
        List<String> events = AppTestRunner.backend().events();
        // The gateway that the link opened must have logged an event carrying the men's
        // department.
        assertTrue(events.toString(), events.subList(seen, events.size()).stream().anyMatch(e -> e.contains("dept=[men]")));
    }

    @Test
    public void clearingTheImageCacheEmptiesIt() {
        Device device = debugScreen();
        // Reaching the debug screen has already loaded images, so the cache must be non-empty
        // before it is cleared.
        assertTrue(QuarterdeckImage.picasso.getSnapshot().size > 0);

        device.tap("Clear image cache");
        assertEquals(DebugActivity.class, device.top().getClass());
        assertEquals(0, QuarterdeckImage.picasso.getSnapshot().size);
    }

    @Test
    public void aWeblabTreatmentSetOnTheOverrideScreenIsKeptAndApplied() {
        Device device = debugScreen().tap("Weblab overrides");
        // the first row: small gateway images, which show the sale's name under its picture
        device.tap("T1").tap("Save").tap("Save and restart");
        assertTrue(device.describe(), device.visibleTexts().contains("STRIDE & CO."));

        // The sale name still shows after a process end, which proves the override was stored and
        // not just held in memory.
        device.endProcess().launch();
        assertTrue(device.describe(), device.visibleTexts().contains("STRIDE & CO."));
    }

    @Test
    public void theBusIsLoggedInTheDebugBuild() {
        // Logs are cleared first, so only the EVENT lines written by this launch are counted.
        ShadowLog.clear();
        new Device().launch();
        assertFalse(ShadowLog.getLogsForTag("EVENT").isEmpty());
    }
}
