/*
 * Event reporting that one activity loading step has finished. It stores only the step and works
 * out the activity from that step on each request, so the activity it reports is whichever one the
 * step says performed it. The type parameter keeps the step's concrete type for callers of
 * getCompletedLoadingStep.
 */
package com.amazon.myhabit.events.internal;

import android.app.Activity;

import com.amazon.myhabit.activity.events.ActivityEvent;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;

public final class ActivityLoadingStepCompleted<TActivityLoadingStep extends ActivityLoadingStep> implements
        ActivityEvent {

    private final TActivityLoadingStep completedLoadingStep;

    // region Constructor

    public ActivityLoadingStepCompleted(final TActivityLoadingStep completedLoadingStep) {
        super();

        this.completedLoadingStep = completedLoadingStep;
    }

    /**
     * Factory that lets the compiler infer the step type from the argument, so call sites need no
     * explicit type argument.
     */
    public static <T extends ActivityLoadingStep> ActivityLoadingStepCompleted<T> create(final T completedLoadingStep) {
        return new ActivityLoadingStepCompleted<T>(completedLoadingStep);
    }

    // endregion Constructor

    // region Accessors

    @Override
    public Activity getActivity() {
        // Delegates to the step every time instead of caching the activity; a null step makes this
        // throw a NullPointerException.
        return this.completedLoadingStep.getActivityPerformingTheStep();
    }

    public TActivityLoadingStep getCompletedLoadingStep() {
        return this.completedLoadingStep;
    }

    @Override
    public String toString() {
        return String.format("%s has been completed", this.completedLoadingStep);
    }

    // endregion Accessors
}
