/*
 * Placeholder event for when no user action is running. It still supplies a stopwatch and a
 * timestamp, while the notification and first-start checks always answer false.
 */
package com.amazon.myhabit.events.external;

import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;

/**
 * Used while no user action is being executed;
 * still provides values like the timer.
 */
public final class NoUserActionIsBeingExecuted implements ExternalEvent {
    /**
     * Both fields are created once when the instance is built, so every call returns the same
     * stopwatch and the same timestamp.
     */
    private final StopWatch stopWatchSinceUserActionStarted = new StopWatch();
    private final Milliseconds getTimeSinceEpochOf1970 = Milliseconds.currentTime();

    @Override public StopWatch stopWatchSinceUserActionStarted() {
        return stopWatchSinceUserActionStarted;
    }

    @Override public Milliseconds getTimeSinceEpochOf1970() {
        return getTimeSinceEpochOf1970;
    }

    @Override public boolean isNotificationAction() {
        return false;
    }

    @Override
    public boolean isFirstStartFromOS() {
        return false;
    }
}
