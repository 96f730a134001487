package com.amazon.myhabit.activity;

import com.amazon.myhabit.services.BaseService;
import com.amazon.myhabit.services.ServiceListener;

/**
 * An abstract superclass which is used to indicate that the implementing Activity has the ability to receive a
 * response sent back from a service and handle the error messages and the result of the service request.
 */
public abstract class ActivityImplementingServiceListener extends BaseActivity implements ServiceListener {
    /**
     * Allows executing a service request without listening for the result.
     * @param serviceRequest service request to be executed
     */
    public static void executeAndForget(BaseService<?> serviceRequest, String metricSource) {
        // A null listener means any result of the request is dropped.
        serviceRequest.run(null, metricSource);
    }

    /**
     * Allows executing a service request and provide a service listener to get the result
     * @param serviceRequest service request to execute
     * @param listener service listener that should be associated with the service request
     */
    public static void executeAndListen(BaseService<?> serviceRequest, ServiceListener listener, String metricSource) {
        // The listener must be set before the run, or the result would reach no one.
        serviceRequest.setServiceListener(listener);
        executeAndForget(serviceRequest, metricSource);
    }

    /**
     * Allows executing a service request without listening for the result.
     * Automatically includes this Activity's metric source.
     * @param serviceRequest service request to be executed
     */
    protected void executeAndForget(BaseService<?> serviceRequest) {
        executeAndForget(serviceRequest, getMetricSource());
    }

    /**
     * Allows executing a service request and provide a service listener to get the result
     * Automatically includes this Activity's metric source.
     * @param serviceRequest service request to be executed
     */
    protected void executeAndListen(BaseService<?> serviceRequest) {
        // This activity receives the result through its own ServiceListener methods.
        executeAndListen(serviceRequest, this, getMetricSource());
    }

    /**
     * Subclasses supply the source name attached to metrics for every request they run.
     */
    protected abstract String getMetricSource();
}
