package com.amazon.myhabit.events.external;

import com.amazon.myhabit.events.Event;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;

/**
 * Root of all entities that originate from outside the application.
 */
public interface ExternalEvent extends Event {
    /**
     * The stopwatch started when the user action began. Later timings are measured from it.
     */
    StopWatch stopWatchSinceUserActionStarted();

    Milliseconds getTimeSinceEpochOf1970();

    boolean isNotificationAction();

    boolean isFirstStartFromOS();
}
