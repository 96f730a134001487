/*
 * Answers each state check by testing the concrete class, so BeingCreated, Paused and Running each
 * report true only for their own check; toString returns name().
 */
package com.amazon.myhabit.activity.lifecycle;

public abstract class ActivityLifecycleStateDefaultImplementation implements ActivityLifecycleState {
	
	@Override
	public boolean isBeingCreated() { 	    return (this instanceof BeingCreated); }
	@Override public boolean isPaused() {        return (this instanceof Paused); }
	@Override public boolean isRunning() {		return (this instanceof Running); }
	
	@Override 
	public String toString() {
		return name();
	}
	
}
