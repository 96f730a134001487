/*
 * Wraps a task body so no Exception escapes run: unsafeRun executes between two debug log lines,
 * an Exception is published as a metric and then handed to onException, and an Error is published
 * and rethrown. Subclasses supply the task name, context text and the metric source and type.
 */
package com.amazon.myhabit.android;

import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.exception.DeprecatedClientException;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;

public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            logWhenDebugging("Starting");
            unsafeRun();
            // Reached only on success, so a failed run logs "Starting" without a matching
            // "Finished".
            logWhenDebugging("Finished");

        } catch (Exception e) {
            publishThrowable(e);
            // Publishing comes first, so the metric is recorded even if the handler itself throws.
            onException(e);
        } catch (Error t) {
            // log the error then rethrow
            publishThrowable(t);
            throw t;
        }
    }

    private void logWhenDebugging(String logMessage) {
        if (ApplicationEx.isDebug && shouldLogExecution()) {
            Log.d(getTagName(), logMessage + "\t\tcontext: " + getCurrentTaskContext());
        }
    }

    /**
     * Subclasses may return false to silence the debug logs; publishing of failures is unaffected.
     */
    protected boolean shouldLogExecution() {
        return true;
    }

    protected abstract String getTaskName();
    
    protected abstract String getCurrentTaskContext();

    protected abstract void unsafeRun() throws Exception;

    protected abstract void onException(Exception exception);

    protected abstract String getMetricSource();

    protected abstract String getMetricType();
    
    private final void publishThrowable(Throwable throwable) {
        // filter out "Deprecated Client" exceptions -- we don't want to log these
        if (!(throwable instanceof DeprecatedClientException)) {
            MetricLoggerFactory.getInstance().publishException(getMetricSource(), getMetricType(), getCurrentTaskContext(), throwable);
        }
    }

    private String getTagName() {
        return "Service" + getTaskName();
    }
}
