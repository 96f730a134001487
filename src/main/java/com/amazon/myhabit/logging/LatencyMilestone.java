package com.amazon.myhabit.logging;

import com.amazon.myhabit.time.Milliseconds;

/**
 * LatencyMilestone represents a checkpoint of the latency of an user action.
 */
public interface LatencyMilestone {

    /**
     * Returns the name of the milestone.
     * This is an abbreviation of what the Milestone represents.
     * @return
     *          The abbreviation of what the Milestone represents.
     */
    String getMilestoneName();

    /**
     * Returns the elapsed time it took for the Milestone to be completed.
     * @return
     *          The elapsed time it took for the Milestone to be completed.
     */
    Milliseconds getElapsedTime();
}
