package com.amazon.myhabit.logging;

import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.callbacks.Action2;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The LatencyMilestonesTracker is responsible for tracking the state of the loading of a View and triggers an action when all loading is done.
 * In this class, the {@link LatencyMilestone}s of the view are put in the {@link #remainingMilestones} set when it is created. Each milestone gets removed
 * from the set once all of its loading steps have been completed. When all milestones of the view ({@link #getViewBeingTracked()}) have been completed,
 * {@link #executeActionToDoWhenAllLatenciesAreReady()} will be invoked.
 */
public final class LatencyMilestonesTracker {

    private final StopWatch stopWatchSinceUserActionStarted;

    private final Set<LatencyMilestoneOfSteps> remainingMilestones;

    private final Set<LatencyMilestone> completedMilestones;

    private final ViewWithLoadingMilestones viewBeingTracked;

    private final Action2<LatencyMilestonesTracker, LatencyMilestonesResults> actionToDoWhenAllLatenciesAreReady;

    public LatencyMilestonesTracker(final ViewWithLoadingMilestones activityBeingCreated, final StopWatch stopWatchSinceUserActionStarted,
                                    final Action2<LatencyMilestonesTracker, LatencyMilestonesResults> actionToDoWhenAllLatenciesAreReady) {

        this.stopWatchSinceUserActionStarted = stopWatchSinceUserActionStarted;

        // Each milestone gets its own step set from the view and all share one stopwatch, so every
        // time is measured from the start of the user action.
        final LatencyMilestoneOfSteps atfLoadIsComplete = new LatencyMilestoneOfSteps("af", activityBeingCreated.atfSteps(), this.stopWatchSinceUserActionStarted);
        final LatencyMilestoneOfSteps cfLoadIsComplete = new LatencyMilestoneOfSteps("cf", activityBeingCreated.cfSteps(), this.stopWatchSinceUserActionStarted);
        final LatencyMilestoneOfSteps pageLoadIsComplete = new LatencyMilestoneOfSteps("ld", activityBeingCreated.pageLoadSteps(), this.stopWatchSinceUserActionStarted);

        // Each of the three milestones is kept in this set until all its steps have completed.
        remainingMilestones = new HashSet<LatencyMilestoneOfSteps>(Arrays.asList(atfLoadIsComplete, cfLoadIsComplete, pageLoadIsComplete));

        completedMilestones = new HashSet<LatencyMilestone>();

        viewBeingTracked = activityBeingCreated;
        this.actionToDoWhenAllLatenciesAreReady = actionToDoWhenAllLatenciesAreReady;
    }

    private void executeActionToDoWhenAllLatenciesAreReady() {

        final LatencyMilestonesResults ellapsedTimeBetweenMilestones = new LatencyMilestonesResults(this.viewBeingTracked);

        // Only completed milestones are reported; after a cancel the results hold those plus "ul",
        // and unfinished ones are left out rather than reported as -1.
        for (final LatencyMilestone event : completedMilestones) {
            ellapsedTimeBetweenMilestones.setElapsedTimeToCompleteMilestone(event.getMilestoneName(), event.getElapsedTime());
        }

        this.actionToDoWhenAllLatenciesAreReady.execute(this, ellapsedTimeBetweenMilestones);
    }

    /**
     * Notifies the tracker that an {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} has been completed.
     * If all of the {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} related to the tracked view have been
     * removed, execute the action associated.
     * @param completedLoadingStep
     *              The {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} completed.
     */
    public void loadingStepWasCompleted(final ActivityLoadingStep completedLoadingStep) {

        // Completed milestones are collected and removed after the loop, because removing inside
        // the for-each would throw ConcurrentModificationException.
        final List<LatencyMilestone> justCompletedMilestones = new ArrayList<LatencyMilestone>();

        for (final LatencyMilestoneOfSteps remainingEvent : remainingMilestones) {
            // A single step can finish several milestones at once when it is the last one
            // remaining in each.
            if (remainingEvent.loadingStepWasCompleted(completedLoadingStep)) {

                this.completedMilestones.add(remainingEvent);

                justCompletedMilestones.add(remainingEvent);
            }
        }

        final boolean milestoneWasRemoved = remainingMilestones.removeAll(justCompletedMilestones);

        // The action runs only on the call that empties the set; later steps find no milestone
        // removed and do not run it again.
        if (milestoneWasRemoved && remainingMilestones.isEmpty()) {
            executeActionToDoWhenAllLatenciesAreReady();
        }
    }

    /**
     * Cancels the tracking: adds an unloaded milestone to the completed ones
     * and executes the action with the milestones completed so far.
     *
     */
    public void loadingWasCanceled() {
        // Cancel can run after all milestones finished or be called twice, and each time adds
        // another "ul" and runs the action again.
        this.completedMilestones.add(unloadedMilestone());
        this.executeActionToDoWhenAllLatenciesAreReady();
    }

    /**
     * Gets the View currently being tracked.
     * @return View
     *          A view instance.
     */
    public ViewWithLoadingMilestones getViewBeingTracked() {
        return this.viewBeingTracked;
    }

    /**
     * Creates the "ul" milestone holding the time elapsed until now.
     */
    private LatencyMilestone unloadedMilestone(){

        // Read now, when unloading, not when the results are built.
        final Milliseconds elapsedTimeToUnload = this.stopWatchSinceUserActionStarted.ellapsedTime();

        return new LatencyMilestone() {

            @Override
            public String getMilestoneName() {
                return "ul";
            }

            @Override
            public Milliseconds getElapsedTime() {
                return elapsedTimeToUnload;
            }
        };
    }
}
