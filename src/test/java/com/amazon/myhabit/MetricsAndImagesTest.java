/*
 * Checks the traffic the app sends to the backend and the images it shows. Backend checks count
 * the events before acting and inspect only the events added after, letting clock time pass before
 * reading them. The image check walks the decor view for the first shown bitmap and samples its
 * centre pixel.
 */
package com.amazon.myhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.myhabit.host.AppTestRunner;
import com.amazon.myhabit.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The page views go out as clickstream calls and the collected metrics are uploaded;
 * the sale images are fetched from the image server and shown.
 */
@RunWith(AppTestRunner.class)
public class MetricsAndImagesTest {

    @Test
    public void pageViewsAndMetricsReachTheBackend() throws Exception {
        // The backend's event list outlives single tests, so earlier events are skipped by their
        // count.
        int seen = AppTestRunner.backend().events().size();

        new Device().launch().waitMinutes(1);

        List<String> events = AppTestRunner.backend().events();
        List<String> fresh = events.subList(seen, events.size());
        assertTrue(fresh.toString(), fresh.stream().anyMatch(e -> e.startsWith("clickstream ")));
        assertTrue(fresh.toString(), fresh.stream().anyMatch(e -> e.startsWith("metrics: ")));
    }

    @Test
    public void eachPageViewIsOneClickstreamCallAndNoShouldNotHappen() throws Exception {
        int seen = AppTestRunner.backend().events().size();

        Device device = new Device().launch().tap("Men").waitMinutes(1);

        List<String> events = AppTestRunner.backend().events();
        List<String> calls = events.subList(seen, events.size()).stream().filter(e -> e.startsWith("clickstream ")).collect(Collectors.toList());
        // The launch's page view, then the men's gateway.
        assertEquals(calls.toString(), 2, calls.size());
        assertTrue(calls.toString(), calls.get(1).contains("dept=[men]"));

        // A return to a sale is a page view of its own.
        device.tap("Stride & Co.").tap("Canvas Low-Top Sneaker").back().waitMinutes(5);
        events = AppTestRunner.backend().events();
        List<String> fresh = events.subList(seen, events.size());
        // No event from the whole run, the sale visit included, may report a should-not-happen
        // condition under either spelling.
        assertFalse(fresh.toString(), fresh.stream().anyMatch(e -> e.contains("SNH-") || e.contains("ShouldNotHappen")));
    }

    @Test
    public void saleImagesAreLoadedFromTheImageServer() {
        Device device = new Device().launch();

        Bitmap shown = firstBitmap(device.top().getWindow().getDecorView());
        assertNotNull(device.describe(), shown);
        // The placeholder images of the data file are solid colours, never white.
        assertTrue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != 0xFFFFFFFF);
    }

    /**
     * Searches the view tree depth-first for the first shown image view that holds a bitmap, and
     * returns null when there is none, which the caller's assertNotNull then reports.
     */
    private static Bitmap firstBitmap(View view) {
        // isShown needs the view and all its ancestors to be visible, so hidden images are passed
        // over.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first hit returns at once, so the earliest
            // image in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bitmap found = firstBitmap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
