package com.amazon.myhabit.services.dispatcher;

/**
 * Chooses between the two dispatcher singletons; the choice is read on every getInstance call, so
 * callers that cache the result keep the old one.
 */
public class ServiceDispatcherFactory {
    /**
     * enable-test-only flag. If enabled, the single-threaded implementation will be used instead of
     * the multi-threaded one so it is more test-friendly
     */
    private static boolean test = false;
    
    /**
     * @return the singleton instance of ServiceDispatcher implementation
     */
    public static ServiceDispatcher getInstance() {
        // Both instances are enum singletons, so every caller of the same mode shares one
        // dispatcher.
        return test ? ServiceDispatcherSingleThreaded.INSTANCE : ServiceDispatcherMultiThreaded.INSTANCE;
    }
    
    /**
     * Enables single-threaded ServiceDispatcher so the tests become deterministic.
     */
    public static void enableTest() {
        // There is no way to switch back, so call this before any code caches a dispatcher.
        test = true;
    }
}
