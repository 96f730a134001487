/*
 * Static debugging helpers that capture the device log and render stack traces. The log is read by
 * running "logcat -d" and trimmed to its last 1500 characters to fit one event's metadata. Stack
 * traces of a MultipleExceptions are flattened into the joined traces of each exception it holds.
 */
package com.amazon.myhabit.logging;

import android.util.Log;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.services.MultipleExceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A helper class for debugging purposes.
 */
public class Debugging {

    /**
     * The maximum metadata characters supported per event.
     */
    private static final int MAXIMUM_DET_METADATA_SIZE = 1500;

    public static String getLatestLogCatContents() {
        String logContents = getLogCatContents();
        // Keeps the tail of the log, so 4000 characters become substring(2500, 4000), while 800
        // characters are returned whole.
        return logContents.substring(Math.max(0, logContents.length() - MAXIMUM_DET_METADATA_SIZE), Math.max(0, logContents.length()));
    }

    private static String getLogCatContents() {
        StringBuilder log = new StringBuilder();

        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are appended without separators, so consecutive log lines run together.
                log.append(line);
            }
        } catch (IOException e) {
            // A failure is recorded as a metric, and whatever was read before it, possibly
            // nothing, is still returned.
            MetricLoggerFactory.getInstance()
                    .addMetric("E", "Application", "GetLogCatContentsFailed", e.getMessage());
        }

        return log.toString();
    }

    public static String printStackTrace(Throwable e) {
        if (e instanceof MultipleExceptions) {
            StringBuilder stackTraces = new StringBuilder();

            for (Exception exception : ((MultipleExceptions) e).getExceptionsThrown()) {
                // Recursive, so a MultipleExceptions nested inside another one is flattened as
                // well.
                stackTraces.append(printStackTrace(exception));
            }

            return stackTraces.toString();
        } else {
            return Log.getStackTraceString(e);
        }
    }
}
