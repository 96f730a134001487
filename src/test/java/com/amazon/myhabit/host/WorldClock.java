/*
 * Each Robolectric application setup asks the backend over local HTTP for the world's time, sets
 * the device clock from the answer, and then turns on automatic alarm delivery. moveTo is the
 * single way to read or set that time, and other host classes in the package call it too.
 */
package com.amazon.myhabit.host;

import android.os.SystemClock;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The clock of the world the device lives in. The backend replacement keeps it (its sales start
 * and end at set times); before the app starts, the device's clock is set to it, so the app, the
 * alarm manager and the server agree on the time, and alarms are delivered when their time comes.
 * Time passing moves the world's clock to the device's: a wait ({@link Device#waitMinutes(long)})
 * and each short pause of the device while the screen settles.
 * With no backend running, the device keeps the host's own time.
 */
public class WorldClock implements TestEnvironmentLifecyclePlugin {

    /**
     * Takes the first "now" digits in the reply body without parsing JSON. A reply that lacks
     * them, or that has spaces around the colon, gives null.
     */
    private static final Pattern NOW = Pattern.compile("\"now\":(\\d+)");

    @Override
    public void onSetupApplicationState() {
        // A null argument only reads the world's time and leaves it unchanged.
        Long now = moveTo(null);
        SystemClock.setCurrentTimeMillis(now != null ? now : System.currentTimeMillis());
        // Alarms the app sets are then fired by the shadow alarm manager as the clock passes their
        // time, not only recorded.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** Moves the world's time to the given time, if one is given; its time now, or null with no backend. */
    static Long moveTo(Long time) {
        try {
            // With no time given, the query is left off, so the request only reads the clock; with
            // 5000 it asks for ?time=5000.
            URL url = new URL("http://localhost:" + AppTestRunner.BACKEND_PORT + "/host/clock" + (time == null ? "" : "?time=" + time));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only connecting is bounded, at 2000 ms; no read timeout is set.
            connection.setConnectTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                Matcher m = NOW.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // A body such as {"now":5000} yields 5000; a body with no match yields null, the
                // same as having no backend.
                return m.find() ? Long.valueOf(m.group(1)) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException noBackend) {
            // Every I/O failure counts as no backend: a refused connection, a connect timeout, or
            // an error status that makes getInputStream throw.
            return null;
        }
    }
}
