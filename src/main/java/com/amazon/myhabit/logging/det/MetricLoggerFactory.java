/*
 * Returns MetricLoggerDet's single instance, or MetricLoggerNull's on every call after enableTest;
 * nothing turns test back off.
 */
package com.amazon.myhabit.logging.det;

public class MetricLoggerFactory {

	private static boolean test = false;
	public static MetricLogger getInstance() {
		return test ? MetricLoggerNull.INSTANCE : MetricLoggerDet.INSTANCE;
	}

	public static void enableTest() {
		test = true;
	}
}
