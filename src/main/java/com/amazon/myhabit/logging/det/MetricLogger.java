/*
 * Declares the logging contract shared by MetricLoggerDet and MetricLoggerNull, which
 * MetricLoggerFactory chooses between. It also holds the domain and source names written into each
 * Metric. In MetricLoggerDet every publish method ends in addMetric with a level letter, while
 * counters and timers are kept apart and read out through getAndResetCounters.
 */
package com.amazon.myhabit.logging.det;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MetricLogger {

	/**
	 * Interface fields are implicitly public static final; this value becomes the domain of every
	 * Metric built by addMetric with text arguments, shown as "MYHABIT: " in its line.
	 */
	String pDomain = "MYHABIT";

	/**
	 * These values go into the source field of a metric line, which fromString splits on spaces
	 * and colons, so a new value must contain neither.
	 */
	interface MetricSource {
		String SEARCH = "Search";
		String UPCOMING = "Upcoming";
		String CATEGORIES = "Categories";
		String SUBCATEGORIES = "SubCategories";
		String DETAIL = "Detail";
		String CART = "Cart";
		String CHECKOUT = "Checkout";
		String APPLICATION = "Application";
		String BROWSE = "Browse";
		String REFERRALS = "Referrals";
		String ACCOUNT = "Account";
		String GATEWAY = "Gateway";
		String WEBVIEW = "WebView";
		String CRASH = "Crash";
		String METRICS = "Metrics";
		String INVITE = "Invite";
		String REFINEMENT = "Refinement";
		String CBROWSE = "CBrowse";
	}


	/**
	 * Level letters I, W and E rank 1 to 3 in Metric; any other letter ranks 4.
	 */
	void addMetric(String pLogLevel, String pSource, String pEvent, String pEventInfo);

	void addMetric(Metric metrics);

	/**
	 * In MetricLoggerDet the value is added to a running total for the key until
	 * getAndResetCounters drains it.
	 */
	void addCounter(String counter, int value);

	/**
	 * Records the time elapsed since startTime under the given counter.
	 */
	void addTimer(String counter, Date startTime);

	void publishActivityStart(String activityName);

	/**
	 * Events can be published with either String or Enum metric names.
	 */
	void publishError(String source, MetricType errorName, String errorDetails);

	void publishError(String source, String errorName, String errorDetails);

	void publishException(String source, MetricType errorName, Throwable exception);

	void publishException(String source, MetricType errorName, String taskContext,
			Throwable exception);

	void publishEvent(String source, MetricType errorName, Throwable exception);

	void publishException(String source, String errorName, String taskContext, Throwable exception);

	void publishEvent(String source, String errorName, String taskContext, Throwable exception);

	void publishEvent(String source, String errorName, Throwable exception);

	void publishEvent(String source, MetricType type);

	void publishEvent(String source, String eventName);

	void publishEvent(String source, String eventName, String eventDetails);
	/**
	 * Has to be called somewhere after instance is created
	 */
	void start();

	/**
	 * Takes an already built Metric; in MetricLoggerDet, addMetric and every publish method end
	 * here.
	 */
	void collectMetric(Metric pMetrics);

	String getLastViewedPage();

	void setLastViewedPage(String pLastViewedPage);

	List<Metric> getMetricsList();

	void setMetricsList(List<Metric> pMetricsList);

	void forcePostMetrics();

	void clearMetrics();

	/**
	 * Returns the counts and timer averages gathered since the last call and empties them.
	 */
	Map<String, Integer> getAndResetCounters();

}
