package com.amazon.myhabit.logging;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.steps.ActivityLoadingStep;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;

import java.util.Set;

/**
 * Tracks the latency of a milestone composed of multiple activity loading events.
 */
public final class LatencyMilestoneOfSteps implements LatencyMilestone {

    /**
     * Short milestone name such as "af", "cf" or "ld", used as the key in
     * LatencyMilestonesResults.
     */
    private final String milestoneName;

    /**
     * Starts as Tracking and moves to TrackingFinished once when the last step is removed; it
     * never goes back.
     */
    private State state;

    public LatencyMilestoneOfSteps(final String milestoneName, final Set<ActivityLoadingStep> stepsIncludedInMilestone, final StopWatch stopWatchSinceUserActionStarted) {
        this.milestoneName = milestoneName;
        this.state = new Tracking(stepsIncludedInMilestone, stopWatchSinceUserActionStarted);
    }

    /**
     * Notifies the tracker that an {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} has been completed.
     * @param completedLoadingStep
     *              The {@link com.amazon.myhabit.activity.steps.ActivityLoadingStep} completed.
     * @return
     *              True if a milestone has been completed. False if it has not.
     */
    public boolean loadingStepWasCompleted(final ActivityLoadingStep completedLoadingStep) {
        return this.state.loadingStepWasCompleted(completedLoadingStep);
    }

    /**
     * Returns the name of the milestone.
     * @return
     *              The name of the milestone.
     */
    @Override
    public String getMilestoneName() {
        return this.milestoneName;
    }

    /**
     * Returns the time elapsed.
     * @return
     *          the elapsed time in milliseconds.
     */
    @Override
    public Milliseconds getElapsedTime() {
        return this.state.getElapsedTime();
    }

    /**
     * @return String
     *          a nicely formatted String of this object listing it's name and state.
     */
    @Override
    public String toString(){
        return String.format("%s is %s", milestoneName, state);
    }

    private interface State {
        boolean loadingStepWasCompleted(final ActivityLoadingStep completedLoadingStep);
        Milliseconds getElapsedTime();
    }

    private final class Tracking implements State {

        private final Set<ActivityLoadingStep> remainingStepsToCompleteMilestone;
        private final StopWatch stopWatchSinceUserActionStarted;

        public Tracking(final Set<ActivityLoadingStep> stepsIncludedInMilestone, final StopWatch stopWatchSinceUserActionStarted) {
            // The given set is held, not copied, and steps are removed from it, so callers must
            // pass a set they do not reuse.
            this.remainingStepsToCompleteMilestone = stepsIncludedInMilestone;
            this.stopWatchSinceUserActionStarted = stopWatchSinceUserActionStarted;
        }

        @Override
        public boolean loadingStepWasCompleted(final ActivityLoadingStep completedLoadingStep) {

            final boolean completed;
            // A step not in this milestone, or already removed, leaves the state unchanged and
            // returns false.
            final boolean atfHasBeenRemoved = remainingStepsToCompleteMilestone.remove(completedLoadingStep);

            if(atfHasBeenRemoved) {
                // The elapsed time is read at the moment the last step completes, e.g. steps {A,
                // B}: A at 300 ms, B at 800 ms gives 800 ms.
                if(remainingStepsToCompleteMilestone.isEmpty()) {
                    final Milliseconds elapsedTime = this.stopWatchSinceUserActionStarted.ellapsedTime();
                    LatencyMilestoneOfSteps.this.state = new TrackingFinished(elapsedTime);
                    completed = true;
                } else {
                    completed = false;
                }
            } else {
                completed = false;
            }

            return completed;
        }

        @Override
        public Milliseconds getElapsedTime() {

            // We are still tracking the time passed, so we won't return a valid time.
            ApplicationEx.getCurrent().shouldNotHappen("ViewLoadMilestoneTracker was asked the time taken in milliseconds while the load was still being tracked.");

            // -1 marks an unfinished milestone; callers should read the time only after
            // completion.
            return new Milliseconds(-1l);
        }

    }

    private final class TrackingFinished implements State {

        private final Milliseconds elapsedTime;

        public TrackingFinished(final Milliseconds elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        @Override
        public boolean loadingStepWasCompleted(final ActivityLoadingStep completedLoadingStep) {
            // We have already recorded the times for this step.
            // If someone received a step completed after the tracking had finished, report a "ShouldNotHappen" error.
            ApplicationEx.getCurrent().shouldNotHappen("ViewLoadMilestoneTracker received a loading step was completed after tracking had finished.");
            // Returns false so the tracker never counts a finished milestone as completed twice.
            return false;
        }

        @Override
        public Milliseconds getElapsedTime(){
            return elapsedTime;
        }
    }
}
