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
 * Time passing ({@link Device#waitMinutes(long)}) moves the world's clock and the device's together.
 * With no backend running, the device keeps the host's own time.
 */
public class WorldClock implements TestEnvironmentLifecyclePlugin {

    private static final Pattern NOW = Pattern.compile("\"now\":(\\d+)");

    @Override
    public void onSetupApplicationState() {
        Long now = advance(0);
        SystemClock.setCurrentTimeMillis(now != null ? now : System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** Moves the world's time on by the given minutes; its time now, or null with no backend. */
    static Long advance(long minutes) {
        try {
            URL url = new URL("http://localhost:" + AppTestRunner.BACKEND_PORT + "/host/clock?advanceMinutes=" + minutes);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                Matcher m = NOW.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return m.find() ? Long.valueOf(m.group(1)) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException noBackend) {
            return null;
        }
    }
}
