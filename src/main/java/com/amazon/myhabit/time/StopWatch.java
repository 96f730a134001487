/*
 * Measures time elapsed since construction with the monotonic nanosecond clock and reports it in
 * whole milliseconds, rounded down.
 */
package com.amazon.myhabit.time;

public class StopWatch {
  final long nanoTimeWhenWatchStarted = System.nanoTime();

  public Milliseconds ellapsedTime() {
    return new Milliseconds(ellapsedNanoSeconds() / 1000000);
  }

  private long ellapsedNanoSeconds() {
    return System.nanoTime() - nanoTimeWhenWatchStarted;
  }
}
