/*
 * Starts the closure activity by its class name, as the system would, once after a German
 * marketplace is picked and once with none stored. With a marketplace, it must show German text,
 * the placeholder image and a store badge whose tap sends a market intent. With no marketplace, it
 * finishes at once and leaves no top activity.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.amazon.buyvip.ClosureActivity;
import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;
import com.amazon.quarterdeck.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

/**
 * The closure screen, started as Android starts a declared activity, in the language of the
 * stored marketplace, with its image (here the placeholder) and the store badge that opens the store.
 */
@RunWith(AppTestRunner.class)
public class ClosureTest {

    private static final String CLOSURE = "com.amazon.buyvip.ClosureActivity";

    @Test
    public void theClosureScreenSpeaksTheMarketplacesLanguageAndItsBadgeOpensTheStore() {
        // Picking Germany in the locale picker stores the marketplace that the closure screen
        // reads next.
        Device device = new Device().start("com.amazon.buyvip.SelectLocaleActivity", Collections.emptyMap()).tap("- Germany");

        device.start(CLOSURE, Collections.emptyMap());
        assertEquals(ClosureActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.visibleTexts().contains("Hol dir die App"));
        ImageView image = (ImageView) device.top().findViewById(R.id.closureImage);
        // The image view's drawable must come from the no_image resource, which is checked through
        // its shadow.
        assertEquals(R.drawable.no_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        device.tap("@drawable/google_play_badge_de");
        // The last intent sent outside the app is the store link that the badge raised.
        Intent store = device.externalIntents().get(device.externalIntents().size() - 1);
        assertEquals("market://details?id=com.amazon.mShop.android.shopping", String.valueOf(store.getData()));
    }

    @Test
    public void withNoMarketplaceStoredTheClosureScreenCloses() {
        assertNull(new Device().start(CLOSURE, Collections.emptyMap()).top());
    }
}
