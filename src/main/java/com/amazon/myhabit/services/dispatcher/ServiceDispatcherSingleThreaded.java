package com.amazon.myhabit.services.dispatcher;

/**
 * A single-threaded implementation of {@link ServiceDispatcher}. 
 * This implementation is only used in testing, so unit tests can be deterministic.
 */
public enum ServiceDispatcherSingleThreaded implements ServiceDispatcher {
    INSTANCE;

    @Override
    public void submit(final Object context, final Runnable r) {
        // Runs on the caller's thread before returning, so the context is ignored and nothing is
        // left to cancel.
        r.run();
    }

    @Override
    public void cancelAllTasksForActivity(final Object context) {
        // Do nothing
    }
}
