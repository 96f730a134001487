/*
 * Lets a view report three sets of ActivityLoadingStep: its page-load steps, atf steps and cf
 * steps.
 */
package com.amazon.myhabit.activity;

import com.amazon.myhabit.activity.steps.ActivityLoadingStep;

import java.util.Set;

public interface ViewWithLoadingMilestones
{
    public abstract Set<ActivityLoadingStep> pageLoadSteps();

    public abstract Set<ActivityLoadingStep> atfSteps();

    public abstract Set<ActivityLoadingStep> cfSteps();
}
