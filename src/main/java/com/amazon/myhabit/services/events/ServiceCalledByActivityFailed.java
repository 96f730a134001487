/*
 * Event recording a service call that failed on behalf of an activity, carrying the service name,
 * the context object passed to the service and the exception raised; its text form names only the
 * service and the activity held by the base event.
 */
package com.amazon.myhabit.services.events;

import android.app.Activity;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;

final public class ServiceCalledByActivityFailed extends ActivityEventDefaultImplementation<Activity> {
    private final String serviceName;
    private final Object serviceContext;
    private final Exception serviceResult;
    
    public ServiceCalledByActivityFailed(final Activity activity, final String serviceName, final Object serviceContext, final Exception serviceResult) {
        super(activity);
        this.serviceName = serviceName;
        this.serviceContext = serviceContext;
        this.serviceResult = serviceResult;
    }

    @Override
    public String toString() {
        return String.format("%s failed on %s", serviceName, activity);
    }
}
