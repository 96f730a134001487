/*
 * Records a crash and then passes the exception on to the handler that was the default when this
 * one was constructed. On each crash it publishes a "Crash" metric named after the exception's
 * class, writes the buffered metrics list to metrics.txt and the context name to crash.txt under
 * localPath, and flags the crash in debug builds before delegating. A null localPath skips both
 * files; a null contextName skips only crash.txt.
 */
package com.amazon.myhabit;

import android.util.Log;

import com.amazon.myhabit.logging.det.Metric;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

/**
 * Default exception handler which will write crash information to a file.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;
    private String contextName;

    /*
     * if any of the parameters is null, the respective functionality will not be used
     */
    public CustomExceptionHandler(String localPath, String contextName) {
        this.localPath = localPath;
        this.contextName = contextName;
        // The delegate is captured once here, so the chain goes to whichever handler was the
        // default when this instance was built.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any Throwable from metric publishing is swallowed, so the files are still written and
        // the default handler still runs.
        try {
            int MAX_CRASH_NAME_LENGTH = 25;
            String message = Metric.sanitize(e.getMessage());
            if (message.length() > MAX_CRASH_NAME_LENGTH) {
                message = message.substring(0, MAX_CRASH_NAME_LENGTH);
            }
            String options = e.getClass().getSimpleName();
            MetricLoggerFactory.getInstance().publishException("Crash", options, "", e);

        } catch(Throwable t1) {
        }

        String metricsFileName = "metrics.txt";
        String filename = "crash.txt";
        if (localPath != null) {
            List<Metric> metricsList = MetricLoggerFactory.getInstance().getMetricsList();
            if (metricsList != null && metricsList.size() > 0) {
                writeMetricsToFile(metricsList,metricsFileName);
            }
        }
        if (localPath != null && contextName != null) {
            writeToFile(contextName,filename);
        }
        if (ApplicationEx.isDebug) {
            ApplicationEx.getCurrent().shouldNotHappen("CRASH", e);
        }
        // The delegate runs last, after both files are written, so the default handler cannot end
        // the process before the crash data is saved.
        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String stacktrace, String filename) {
        try {
            // FileWriter without the append flag truncates, so each crash overwrites the previous
            // file's contents.
            BufferedWriter bos = new BufferedWriter(new FileWriter(localPath +"/"+ filename));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.e("com.amazon.myhabit","Exception in CustomExceptionHandler-writeToFile", e);
        }
    }

    private void writeMetricsToFile(List<Metric> metricsList, String metricsFileName) {
        Log.d("CustomExceptionHandler-writeMetricsToFile","saving metrics collected");
        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(localPath +"/"+ metricsFileName));

            for(int i=0; i< metricsList.size(); i++){
                bos.write(metricsList.get(i).toString()+"\n");
            }
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.e("com.amazon.myhabit","Exception in CustomExceptionHandler-writeToFile", e);
        }
    }


}
