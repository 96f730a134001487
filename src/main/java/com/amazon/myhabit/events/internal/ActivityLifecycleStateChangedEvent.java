/*
 * Event that carries an activity and the lifecycle state it is moving into. The base class holds
 * the activity, this class holds the state, and both feed the descriptive text.
 */
package com.amazon.myhabit.events.internal;

import android.app.Activity;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;
import com.amazon.myhabit.activity.lifecycle.ActivityLifecycleState;

public final class ActivityLifecycleStateChangedEvent extends ActivityEventDefaultImplementation<Activity> {

    private final ActivityLifecycleState newState;

    public ActivityLifecycleStateChangedEvent(final Activity activity, final ActivityLifecycleState newState) {
        super(activity);

        this.newState = newState;
    }

    // region Accessors

    @Override
    public String toString() {
        // Relies on each object's own toString, giving text of the form "<activity> is being
        // <state>".
        return String.format("%s is being %s", activity, newState);
    }

    public ActivityLifecycleState getNewState() {
        return this.newState;
    }

    // endregion Accessors
}
