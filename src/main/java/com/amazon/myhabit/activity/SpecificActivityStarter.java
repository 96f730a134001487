/*
 * A fluent builder that wraps an ActivityStarter and forwards each flag, extra and start call to
 * it. Each setter returns the concrete subclass type T, so a chain of calls can still reach
 * methods that only the subclass declares.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.amazon.myhabit.events.external.ExternalEvent;

import java.io.Serializable;

/**
 * The self-referencing bound makes the unchecked (T)this cast hold, as long as each subclass
 * passes itself as T.
 */
public abstract class SpecificActivityStarter<T extends SpecificActivityStarter<T>> {
    
    private ActivityStarter activityStarter;
    
    public SpecificActivityStarter(Context packageContext, Class<?> activityToStartClass, ExternalEvent externalEvent) {
        // The starter is created once here, and every later call adds to that same intent.
        activityStarter = ActivityStarter.using(packageContext, activityToStartClass, externalEvent);
    }
    
    public T setFlags(final int flags) {
        activityStarter.setFlags(flags);
        return (T)this;
    }
    
    public T putExtra(String key, int value) {
        activityStarter.putExtra(key, value);
        return (T)this;
    }
    
    public T putExtra(String name, boolean value) {
        activityStarter.putExtra(name, value);
        return (T)this;
    }
    
    public T putExtra(String name, String value) {
        activityStarter.putExtra(name, value);
        return (T)this;
    }
    
    public T putExtra(String name, Parcelable value) {
        activityStarter.putExtra(name, value);
        return (T)this;
    }
    
    public T putExtra(String name, Serializable value) {
        activityStarter.putExtra(name, value);
        return (T)this;
    }

    public T putForSingleProcessExtra(String name, Object value) {
        activityStarter.putForSingleProcessExtra(name, value);
        return (T)this;
    }

    /**
     * The returned intent holds everything set so far, so it can be used without calling start.
     */
    public Intent getIntent() {
        return activityStarter.getIntent();
    }
    
    public void start() {
        activityStarter.start();
    }

}
