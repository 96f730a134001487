package com.amazon.myhabit.activity.events;

import android.app.Activity;

import com.amazon.myhabit.events.internal.InternalEvent;

/**
 * Describes an event which is dealing with some activity.
 * 
 */
public interface ActivityEvent extends InternalEvent {
    /**
     * @return the activity that the event is related to.
     */
    Activity getActivity();
}
