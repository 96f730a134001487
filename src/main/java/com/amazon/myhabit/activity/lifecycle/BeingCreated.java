package com.amazon.myhabit.activity.lifecycle;

/**
 * An Activity is being created.
 */
public final class BeingCreated extends ActivityLifecycleStateDefaultImplementation {
    /**
     * Label is "created" for the creating state.
     */
    @Override
    public String name() {
        return "created";
    };
}
