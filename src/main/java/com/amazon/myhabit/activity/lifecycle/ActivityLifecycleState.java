/*
 * Lifecycle state of an activity, with type checks and a display name.
 */
package com.amazon.myhabit.activity.lifecycle;

public interface ActivityLifecycleState {

	// bellow are convenience methods.
	
	public boolean isRunning();
	public boolean isPaused();
	public boolean isBeingCreated();
	
	public String name();
}
