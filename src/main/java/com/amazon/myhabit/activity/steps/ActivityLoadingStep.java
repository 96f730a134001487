/*
 * Represents one named stage of an activity's startup, bound to the activity that performs it;
 * subclasses supply only name(), while toString, equals and hashCode are built from the concrete
 * class and that activity.
 */
package com.amazon.myhabit.activity.steps;

import android.app.Activity;

/**
 * {@code ActivityLoadingStep} is a stage in the startup process of an {@link Activity}.
 */
public abstract class ActivityLoadingStep {

    private final Activity activityPerformingTheStep;

    protected ActivityLoadingStep(Activity activityPerformingTheStep) {
        this.activityPerformingTheStep = activityPerformingTheStep;
    }

    public abstract String name();

    @Override
    public String toString() {
        return String.format("%s in %s", name(), activityPerformingTheStep);
    }

    @Override
    public boolean equals(Object anotherObject) {
        // Matches only the exact same concrete step class with an equal activity; the stored
        // activity must be non-null, because its equals and hashCode are called.
        return anotherObject != null && this.getClass().equals(anotherObject.getClass()) && this.getActivityPerformingTheStep().equals(((ActivityLoadingStep) anotherObject).getActivityPerformingTheStep());
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode() ^ this.getActivityPerformingTheStep().hashCode();
    }

    public Activity getActivityPerformingTheStep() {
        return activityPerformingTheStep;
    }

}
