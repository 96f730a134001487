package com.amazon.myhabit.activity.lifecycle;

/**
 * An Activity is running (resumed).
 */
public final class Running extends ActivityLifecycleStateDefaultImplementation {
	/**
	 * The running state is labelled "resumed", not "running".
	 */
	@Override public String name() { return "resumed";}
}
