package com.amazon.myhabit.activity.lifecycle;

/**
 * An Activity is paused.
 */
public final class Paused extends ActivityLifecycleStateDefaultImplementation {
	/**
	 * Label is "paused", used as this state's toString.
	 */
	@Override public String name() { return "paused";}
}
