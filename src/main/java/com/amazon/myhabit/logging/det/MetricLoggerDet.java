/*
 * Buffers metrics in memory for the whole app as a single enum instance and sends them in batches.
 * collectMetric appends each Metric to a synchronized list. When the buffer is full it trades out
 * lower-level entries, and when it reaches the file batch size it appends the whole list to
 * metrics.txt. A Handler tick, first scheduled by start, calls postMetrics, which passes up to
 * REPORTERBATCHSIZE metrics to MetricsService and removes them from the list. Counters and timers
 * sit in separate maps, and buffer sizes, intervals and the reporter switch come from the default
 * SharedPreferences.
 */
package com.amazon.myhabit.logging.det;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.myhabit.AppConfig;
import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.logging.Debugging;
import com.amazon.myhabit.services.MetricsService;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MetricLoggerDet implements MetricLogger{
	INSTANCE;

	/**
	 * Null until start or the first collectMetric creates it; start, setMetricsList and
	 * collectMetric can all replace it.
	 */
	private List<Metric> METRICSLIST;
	private String LASTVIEWEDPAGE;
	private SharedPreferences mSharedPreferences;
	static final String METRIC_PREFIX = "A-";
	
	/**
	 * When false, getStackTrace returns an empty string without reading preferences.
	 */
	public boolean stackTracesAreEnabled = true;
	/**
	 * Counters and timers are only touched from synchronized methods, which lock on INSTANCE.
	 */
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private final Map<String, List<Long>> timers = new HashMap<String, List<Long>>();

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that first initializes INSTANCE; message 0 is the only message used.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each tick posts only if the buffer has entries and REPORTERENABLED is true (the
			// default). It then always schedules the next tick, so turning the reporter off pauses
			// posting without stopping the loop.
			if (METRICSLIST.size() > 0 && mSharedPreferences.getBoolean("REPORTERENABLED", true)) {
				postMetrics();
			}
			sendEmptyMessageDelayed(0, mSharedPreferences.getInt("REPORTERINTERVAL", AppConfig.METRICS_DEFAULT_VALUES.REPORTERINTERVAL));
		}
	};

	/**
	 * Has to be called somewhere after instance is created
	 */
	@Override
	public void start() {
		// Any list built earlier, for example by collectMetric before start, is replaced, so its
		// metrics are dropped.
		METRICSLIST = Collections.synchronizedList(new ArrayList<Metric>());
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx
			.getAppContext());
		// Only this call and each tick send message 0, so without start the periodic posting never
		// begins.
		mHandler.sendEmptyMessageDelayed(0, mSharedPreferences.getInt("REPORTERINTERVAL", AppConfig.METRICS_DEFAULT_VALUES.REPORTERINTERVAL));
	}

	@Override
	public void collectMetric(Metric pMetrics) {

		if (ApplicationEx.isDebug) {
			if (pMetrics.getLogLevel().equals("E")) {
				Log.e("METRIC", pMetrics.toString());
			}else{
				Log.d("METRIC", pMetrics.toString());
			}
		}

		// Lets metrics be collected before start has run; it does not schedule the handler.
		if (METRICSLIST == null || mSharedPreferences == null) {
			METRICSLIST = Collections.synchronizedList(new ArrayList<Metric>());

			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationEx
				.getAppContext());
		}

		// The buffer counts as full only when its size equals BUFFERSIZE exactly. The first metric
		// whose level value is below the new one's is then swapped for it: a new E (3) evicts the
		// first I (1) or W (2), and if none ranks lower the new metric is dropped. A
		// MetricsOverflowError at level E is appended either way.
		if (METRICSLIST.size() == mSharedPreferences.getInt("BUFFERSIZE", AppConfig.METRICS_DEFAULT_VALUES.BUFFERSIZE)) {
			// when buffer is full, if possible replace a metric of a lower log level
			for (Metric metrics : METRICSLIST) {
				if (metrics.getLogLevelValue() < pMetrics.getLogLevelValue()) {
					// Breaking right after the removal is required, since going on iterating a
					// list changed this way throws ConcurrentModificationException.
					METRICSLIST.remove(metrics);
					METRICSLIST.add(pMetrics);
					break;
				}
			}
			METRICSLIST.add(Metric.createMetric("E", MetricLogger.MetricSource.METRICS,
				"MetricsOverflowError", "", MetricLogger.pDomain));
		} else {
			METRICSLIST.add(pMetrics);
		}
		// When the size equals FILEBATCHSIZE, the whole buffer is appended to metrics.txt as one
		// toString line per metric. The buffer is not cleared here, so those metrics are still
		// posted later.
		if (METRICSLIST.size() == mSharedPreferences.getInt("FILEBATCHSIZE", AppConfig.METRICS_DEFAULT_VALUES.FILEBATCHSIZE)) {
			String dataString = "";
			// Iterating a Collections.synchronizedList needs a manual lock on the list itself, or
			// a concurrent add can throw ConcurrentModificationException.
			synchronized (METRICSLIST) {
				for (Metric currentMetric : METRICSLIST) {
					dataString += currentMetric.toString() + "\n";
				}
			}
			FileWriter fstream;
			try {
				// The true flag appends to the file in the app's private files directory instead
				// of overwriting it.
				fstream = new FileWriter(ApplicationEx.getAppContext().getFileStreamPath("metrics.txt"), true);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(dataString);
				out.close();
			} catch (IOException e) {
				Log.e("com.amazon.rcx.softmo.metric", "Exception in MetricLogger-collectMetric",
						new Throwable(e.getLocalizedMessage()));
				// The failure is recorded as a metric, which comes back into collectMetric as one
				// more entry.
				addMetric("E", MetricLogger.MetricSource.METRICS, "MetricsFileWriteError", "");
			}
		}
	}

	@Override
	public String getLastViewedPage() {
		return LASTVIEWEDPAGE;
	}

	@Override
	public void setLastViewedPage(String pLastViewedPage) {
		LASTVIEWEDPAGE = pLastViewedPage;
	}

	@Override
	public List<Metric> getMetricsList() {
		return METRICSLIST;
	}

	@Override
	public void setMetricsList(List<Metric> pMetricsList) {
		METRICSLIST = pMetricsList;
	}

	@Override
	public void forcePostMetrics() {

		// Clears the pending tick; ticks only reschedule themselves from handleMessage, so after
		// this no periodic posting happens until message 0 is sent again.
		mHandler.removeMessages(0);
		if (METRICSLIST.size() > 0 && mSharedPreferences.getBoolean("REPORTERENABLED", true)) {
			postMetrics();
		}
	}

	private void postMetrics() {
		List<Metric> arrayList;
		// Sends everything when fewer than REPORTERBATCHSIZE are buffered, otherwise the oldest
		// batch: with 120 buffered and a batch size of 50, the first 50 go out and 70 remain.
		if (METRICSLIST.size() < mSharedPreferences.getInt("REPORTERBATCHSIZE", AppConfig.METRICS_DEFAULT_VALUES.REPORTERBATCHSIZE)) {
			arrayList = new ArrayList<Metric>(METRICSLIST);
		} else {
			// The copy matters because subList is a view onto METRICSLIST and would change once
			// removeAll runs.
			arrayList = new ArrayList<Metric>(METRICSLIST.subList(0, mSharedPreferences.getInt(
				"REPORTERBATCHSIZE", AppConfig.METRICS_DEFAULT_VALUES.REPORTERBATCHSIZE)));
		}

		MetricsService metricsService = new MetricsService();
		Log.d("MetricLogger-postMetrics", "metrics array list : " + arrayList);
		metricsService.setMetrics(arrayList);
		metricsService.runInBackground();
		// removeAll matches by identity because Metric does not override equals, so only the
		// objects just sent leave the buffer, even if another entry has the same fields.
		METRICSLIST.removeAll(arrayList);
	}

	@Override
	public void clearMetrics() {
		METRICSLIST.clear();
	}

	@Override
	public void addMetric(String pLogLevel, String pSource, String pEvent, String pEventInfo) {
		collectMetric(Metric.createMetric(pLogLevel, pSource, pEvent, pEventInfo,
			MetricLogger.pDomain));
	}
	@Override
	public void addMetric(Metric metrics) {
		collectMetric(metrics);
	}

	@Override
	public void publishActivityStart(String activityName) {
		publishEvent(activityName, "Start");
	}

	@Override
	public void publishEvent(String source, MetricType type) {
		publishEvent(source, type.name());
	}

	@Override
	public void publishEvent(String source, String eventName) {
		publishEvent(source, eventName, "");
	}

	@Override
	public void publishEvent(String source, String eventName, String eventDetails) {
		// publish event at log level info
		addMetric("I", source, eventName, eventDetails);

	}

	@Override
	public void publishError(String source, String errorName, String errorDetails) {
		addMetric("E", source, errorName, errorDetails);
		// Every error also adds one to a counter keyed source-errorName; for example, Cart and
		// CartAddError give Cart-CartAddError.
		this.addCounter(source + "-" + errorName, 1);
	}

	@Override
	public void publishError(String source, MetricType errorName, String errorDetails) {
		// If there are no errorDetails, please put "" for your details
		publishError(source, errorName.name(), errorDetails);
	}

	@Override
	public void publishException(String source, MetricType errorName, Throwable exception) {
		// No task context is necessary because the stack trace gives the context
		publishException(source, errorName.name(), "", exception);
	}

	@Override
	public void publishEvent(String source, MetricType errorName, Throwable exception) {
		// No task context is necessary because the stack trace gives the context
		publishEvent(source, errorName.name(), exception);

	}

	@Override
	public void publishException(String source, MetricType errorName, String taskContext,
			Throwable exception) {
		publishException(source, errorName.name(), taskContext, exception);
	}

	@Override
	public void publishException(String source, String errorName, String taskContext,
			Throwable exception) {

		if (ApplicationEx.isDebug)
			Log.e("METRIC", errorName + " " + taskContext, exception);
		// An empty trace comes back when traces are off, over the daily budget or fail to build;
		// the info still ends in ",stackTrace=", and createMetric percent-encodes the comma and
		// equals sign.
		String stackTracePrinted = getStackTrace(exception);
		publishError(source, errorName, taskContext + ",stackTrace=" + stackTracePrinted);

	}

	@Override
	public void publishEvent(String source, String errorName, String taskContext,
			Throwable exception) {
		String stackTracePrinted = getStackTrace(exception);
		publishEvent(source, errorName, taskContext + ",stackTrace=" + stackTracePrinted);
	}

	@Override
	public void publishEvent(String source, String errorName, Throwable exception) {
		String stackTracePrinted = getStackTrace(exception);
		publishEvent(source, errorName, stackTracePrinted);
	}

	SharedPreferences getPreferences(){
		// A separate preferences file named metrics holds the daily stack-trace budget, apart from
		// the default preferences that hold the reporter settings.
		return  ApplicationEx.getCurrent()
				.getApplicationContext()
				.getSharedPreferences("metrics", Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void addCounter(String counterKey, int value) {
		Integer counterValue = counters.get(counterKey);
		// A missing key starts at 0, so the first addCounter(k, 1) stores 1.
		if (null == counterValue) {
			counterValue = 0;
		}
		counterValue += value;
		counters.put(counterKey, counterValue);
	}

	@Override
	public synchronized void addTimer(String counterKey, Date startTime) {
		addTimer(counterKey, startTime, new Date());
	}

	synchronized void addTimer(String counterKey, Date startTime, Date endTime) {
		// A null start time is ignored; otherwise the elapsed milliseconds are appended to that
		// key's list, which grows until getAndResetCounters clears it.
		if (startTime == null) return;
		final long timeTaken = endTime.getTime() - startTime.getTime();
		List<Long> values = timers.get(counterKey);
		if (null == values) {
			values = new ArrayList<Long>();
			timers.put(counterKey, values);
		}
		values.add(timeTaken);
	}

	@Override
	public synchronized Map<String, Integer> getAndResetCounters() {
		Map<String, Integer> old = new HashMap<String, Integer>();
		for (Map.Entry<String, Integer> entry : counters.entrySet()) {
			// Counters and timers both get the A- prefix; a timer with the same key as a counter
			// overwrites the counter's entry in the result.
			old.put(METRIC_PREFIX + entry.getKey(), entry.getValue());
		}
		counters.clear();
		for (Map.Entry<String, List<Long>> entry : timers.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				long total = 0;
				for (long l : entry.getValue()) {
					total += l;
				}
				// Timers report the integer mean cast to int: samples of 100 and 250 ms give 350 /
				// 2 = 175.
				long average = total / entry.getValue().size();
				old.put(METRIC_PREFIX + entry.getKey(), (int) average);
			}
		}
		timers.clear();
		return old;
	}

	/**
	 * Set to false in getStackTrace once the daily budget is reached, and never set back to true
	 * here; after that, a trace is built only on the first call of a new day.
	 */
	public boolean postStackTraces = true;

	/**
	 * Returns the exception's message and stack trace, cut to 1450 characters. The characters
	 * spent are counted per day; once 5 MB are reached in a day, stack traces are switched off.
	 *
	 * @param exception
	 * @return the stack trace text, or an empty string
	 */
	String getStackTrace(Throwable exception) {
		String stackTrace = "";
		if(stackTracesAreEnabled) {
			final int cutoff = 1450;
			try {
				// 24 hours
				final int millisecondsInDay = 1000 * 60 * 60 * 24;
				// 5mb max
				final int maximumBytesSpentPerDay = 1024 * 1024 * 5;
				final String bytesSpentDatePreferenceName = "bytesSpentDate";
				final String bytesSpentPreferenceName = "bytesSpent";

				SharedPreferences preferences = getPreferences();
				int previousTimestamp = preferences.getInt(bytesSpentDatePreferenceName, 0);
				int previousBytesSpent = preferences.getInt(bytesSpentPreferenceName, 0);

				// Whole days since the epoch in UTC, as an int; a change in this value marks a new
				// day and resets the count.
				int todaysTimestamp = (int) (System.currentTimeMillis() / millisecondsInDay);
				// A trace is built while postStackTraces holds, or on the first call of a new day
				// even after it was turned off.
				if (this.postStackTraces || todaysTimestamp != previousTimestamp) {
					// A null exception throws here and is caught below, giving an empty string.
					stackTrace = exception.getMessage() + ": " + Debugging.printStackTrace(exception);
					// Add the exception's call stack
					if (stackTrace.length() > cutoff) {
						// Limit to max number of bytes in a send
						stackTrace = stackTrace.substring(0, cutoff);
					}
					int length = stackTrace.toString().length();
					if (todaysTimestamp != previousTimestamp)
						previousBytesSpent = 0;

					int totalBytesSpent = previousBytesSpent + length;
					// Counts characters, not bytes, and 5 MB is 5,242,880. If 5,242,000 were
					// already spent, a 1,450-character trace reaches 5,243,450, so traces turn
					// off, an overflow event is published and this trace is dropped. Its length
					// still counts toward the stored total.
					if (totalBytesSpent >= maximumBytesSpentPerDay) {
						this.postStackTraces = false;
						this.publishEvent(MetricLogger.MetricSource.METRICS, MetricType.StackStracesOverflow.name(),
								String.format("dateTimestamp= %s,totalBytesSpent=%s", todaysTimestamp, totalBytesSpent));
						stackTrace = "";
					}
					// The day and running total are stored even when the trace was dropped; commit
					// writes synchronously.
					preferences.edit()
							.putInt(bytesSpentDatePreferenceName, todaysTimestamp)
							.putInt(bytesSpentPreferenceName, totalBytesSpent)
							.commit();
				}
			} catch (Throwable t) {
				// Any Throwable in the block, such as one from a null exception, gives an empty
				// trace, so this method never throws while an error is being reported.
				Log.e(MetricLoggerDet.class.getSimpleName(), "Failed to getStackTrace", t);
				stackTrace = "";
			}
		}
		return stackTrace;
	}
}
