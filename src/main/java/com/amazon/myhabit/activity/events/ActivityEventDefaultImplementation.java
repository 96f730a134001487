/*
 * Base for activity events that keeps the activity given at construction and hands it back, typed
 * as the subclass's own activity type.
 */
package com.amazon.myhabit.activity.events;

import android.app.Activity;

public abstract class ActivityEventDefaultImplementation<TActivity extends Activity> implements ActivityEvent {
    protected final TActivity activity;

    public ActivityEventDefaultImplementation(TActivity activity) {
        this.activity = activity;
    }

    @Override
    public TActivity getActivity() {
        return activity;
    }
}
