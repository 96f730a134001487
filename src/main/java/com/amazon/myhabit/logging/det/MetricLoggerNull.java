/*
 * Implements MetricLogger with no timer, file or service. Some methods keep Metric objects in an
 * in-memory synchronized list, some only write to Logcat, and the rest do nothing. Only addMetric
 * with level and text, and the methods that call it, add to the list that getMetricsList reads
 * back. addMetric(Metric), collectMetric and several MetricType overloads do nothing.
 */
package com.amazon.myhabit.logging.det;

import android.util.Log;

import com.amazon.myhabit.logging.Debugging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MetricLoggerNull implements MetricLogger {

	INSTANCE;

	/**
	 * setMetricsList replaces this list rather than adding to it.
	 */
	private List<Metric> metrics = Collections.synchronizedList(new ArrayList<Metric>());

	@Override
	public void start() {
		// do nothing
	}

	@Override
	public void collectMetric(Metric pMetrics) {
		// do nothing
	}

	@Override
	public String getLastViewedPage() {
		return null;
	}

	@Override
	public void setLastViewedPage(String pLastViewedPage) {
		// do nothing
	}

	@Override
	public List<Metric> getMetricsList() {
		// Copying under the list's lock gives callers a snapshot they can iterate without locking.
		synchronized (metrics) {
			return new ArrayList<Metric>(metrics);
		}
	}

	@Override
	public void setMetricsList(List<Metric> pMetricsList) {
		// The input is copied, so later changes to the caller's list are not seen; a null list
		// throws NullPointerException.
		this.metrics = Collections.synchronizedList(new ArrayList<Metric>(pMetricsList));
	}

	@Override
	public void forcePostMetrics() {
		// do nothing
	}

	@Override
	synchronized public void clearMetrics() {
		metrics.clear();
	}

	@Override
	synchronized public void addMetric(String pLogLevel, String pSource, String pEvent,
			String pEventInfo) {
		// Builds the Metric with the same session prefix and sanitizing as MetricLoggerDet, but
		// keeps it here instead of buffering it for posting.
		final Metric m = Metric.createMetric(pLogLevel, pSource, pEvent, pEventInfo, pDomain);
		metrics.add(m);
	}

	@Override
	public void addMetric(Metric metrics) {
		// do nothing
	}

	@Override
	public void publishActivityStart(String activityName) {
		// do nothing
	}

	@Override
	public void publishEvent(String source, String eventName) {
		// do nothing
	}

	@Override
	public void publishEvent(String source, String eventName, String eventDetails) {
		addMetric("I", source, eventName, eventDetails);
	}

	@Override
	public void publishError(String source, String errorName, String errorDetails) {
		addMetric("E", source, errorName, errorDetails);

	}

	@Override
	public void publishError(String source, MetricType errorName, String errorDetails) {
		// The MetricType overload only logs, tagged with the type name, and adds nothing to the
		// list.
		Log.e(errorName.toString(), errorDetails);
	}

	@Override
	public void publishException(String source, MetricType errorName, Throwable exception) {
		// A null message becomes the info "info=" through sanitize; a null exception throws
		// NullPointerException.
		addMetric("E", source, errorName.toString(), exception.getMessage());
	}

	@Override
	public void publishEvent(String source, MetricType errorName, Throwable exception) {
		// do nothing

	}

	@Override
	public void publishEvent(String source, String errorName, Throwable exception) {
		String stackTracePrinted = Debugging.printStackTrace(exception);
		publishEvent(source, errorName, stackTracePrinted);

	}

	@Override
	public void publishException(String source, String errorName, String taskContext,
			Throwable exception) {
		String stackTracePrinted = Debugging.printStackTrace(exception);
		// Unlike MetricLoggerDet, the full printed trace is used with no length cutoff or daily
		// budget, and it is joined by ", stackTrace=" with a space.
		publishError(source, errorName, taskContext + ", stackTrace=" + stackTracePrinted);
	}

	@Override
	public void publishEvent(String source, String errorName, String taskContext,
			Throwable exception) {
		addMetric("E", source, errorName.toString(), taskContext+  exception.getMessage());
	}

	@Override
	public void publishException(String source, MetricType errorName, String taskContext,
			Throwable exception) {
		// do nothing

	}

	@Override
	public void addCounter(String counter, int value) {
		// Counters and timers are only logged at verbose level and never stored, so
		// getAndResetCounters has nothing to return.
		Log.v("MetricLogger", counter + "=" + value);
	}

	@Override
	public void addTimer(String counter, Date startTime) {
		if (null == startTime) return;
		final Date endTime = new Date();
		Log.v("MetricLogger", counter + "=" + (endTime.getTime() - startTime.getTime()));
	}

	@Override
	public Map<String, Integer> getAndResetCounters() {
		// Always a new empty map.
		return new HashMap<String, Integer>();
	}

	@Override
	public void publishEvent(String source, MetricType type) {
		// do nothing

	}

}
