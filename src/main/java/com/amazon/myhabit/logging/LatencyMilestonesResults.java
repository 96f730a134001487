package com.amazon.myhabit.logging;

import com.amazon.myhabit.activity.ViewWithLoadingMilestones;
import com.amazon.myhabit.print.MapPrinter;
import com.amazon.myhabit.time.Milliseconds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents the latency results of this activity. Mainly a mapping of milestones to the amount of time it took to be
 * completed.
 */
public final class LatencyMilestonesResults {

    /**
     * One entry per milestone name; a repeated name replaces the earlier time.
     */
    private final Map<String, Milliseconds> milestoneNameToElapsedTimeMapping = new HashMap<String, Milliseconds>();

    private final ViewWithLoadingMilestones view;

    public LatencyMilestonesResults(final ViewWithLoadingMilestones activityBeingLoaded) {
        view = activityBeingLoaded;
    }

    public void setElapsedTimeToCompleteMilestone(final String milestoneName, final Milliseconds elapsedTime) {
        milestoneNameToElapsedTimeMapping.put(milestoneName, elapsedTime);
    }

    /**
     * @return Set
     *          The entries mapping milestones to their elapsed times.
     */
    public Set<Map.Entry<String, Milliseconds>> getLatencyEntries() {
        // Returns the live entry set of the internal map, so changes to it change these results.
        return milestoneNameToElapsedTimeMapping.entrySet();
    }

    /**
     *
     * @param latencyName
     * @return Milliseconds
     *          The elapsed time of the milestone with that name, or null if there is none.
     */
    public Milliseconds getLatencyOfEntryNamed(final String latencyName) {
        return milestoneNameToElapsedTimeMapping.get(latencyName);
    }

    /**
     * @return ViewWithLoadingMilestones
     *          The View that was loaded and from which these latency results originate from.
     */
    public ViewWithLoadingMilestones getView() {
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("Latencies of loading milestones of %s are: %s", this.view, MapPrinter.print(this.milestoneNameToElapsedTimeMapping));
    }

    /**
     * Sometimes, a view might not support all milestones. Use this method to see whether or not something is expected to be missing.
     * @param milestoneName
     *          The name of the milestone to query
     * @return
     *          True, if this view latency has the elapsed time of milestone and therefore has such milestone included in the
     *          calulation of overall latency. If false, that milestone wasn't worth tracking on the view.
     */
    public boolean hasLatencyNamed(final String milestoneName) {
        return this.milestoneNameToElapsedTimeMapping.containsKey(milestoneName);
    }
}
