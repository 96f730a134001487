/*
 * Immutable wrapper around a long count of milliseconds, used both for instants since the epoch
 * and for durations. Factory methods build one from the wall clock, from the time elapsed since a
 * Date, or as one day. Comparison helpers and value-based equals and hashCode let instances be
 * compared and used as hash keys.
 */
package com.amazon.myhabit.time;

import java.io.Serializable;
import java.util.Date;

/**
 * Use for absolute and relative durations of time
 *
 */
public final class Milliseconds implements Serializable {
  private static final long serialVersionUID = -6952697389667329417L;
  private static final int HOURS_IN_A_DAY = 24;
  private static final int MINUTES_IN_AN_HOUR = 60;
  private static final int SECONDS_IN_A_MINUTE = 60;
  private static final int MILLISECONDS_IN_A_SECOND = 1000;
  public static final int MILLISECONDS_IN_A_MINUTE = SECONDS_IN_A_MINUTE * MILLISECONDS_IN_A_SECOND;
  /**
   * 24 * 1000 * 60 * 60 = 86,400,000, which still fits in an int.
   */
  public static final int MILLISECONDS_IN_A_DAY = HOURS_IN_A_DAY * MILLISECONDS_IN_A_SECOND * SECONDS_IN_A_MINUTE * MINUTES_IN_AN_HOUR;
  private final long amountOfTimeInMilliseconds;

  public Milliseconds(long amountOfTimeInMilliseconds) {
    this.amountOfTimeInMilliseconds = amountOfTimeInMilliseconds;
  }

  public static Milliseconds currentTime() {
    return new Milliseconds(System.currentTimeMillis());
  }

  public long getAmountOfTimeInMilliseconds() {
    return amountOfTimeInMilliseconds;
  }

  public Milliseconds max(Milliseconds otherMilliseconds) {
    // On a tie this instance is returned.
    return this.amountOfTimeInMilliseconds < otherMilliseconds.amountOfTimeInMilliseconds ? otherMilliseconds : this;
  }

  @Override
  public String toString() {
    // For example, 1500 prints as "1500 ms".
    return String.format("%s ms", amountOfTimeInMilliseconds);
  }
  public String printAmountOfTimeInMilliseconds() {
    return String.valueOf(amountOfTimeInMilliseconds);
  }

  public static Milliseconds since(Date startingTime) {
    return since(startingTime.getTime());
  }

  private static Milliseconds since(long startingTimeInMillisecondsSinceEpochUTC) {
    // The result is negative if the starting time is later than now.
    return new Milliseconds((new Date()).getTime() - startingTimeInMillisecondsSinceEpochUTC);
  }

  public static Milliseconds oneDay() {
    return new Milliseconds(MILLISECONDS_IN_A_DAY);
  }

  public boolean greaterThan(Milliseconds otherMilliseconds) {
    return this.amountOfTimeInMilliseconds > otherMilliseconds.amountOfTimeInMilliseconds;
  }

  /**
   * An instant equal to the current millisecond does not count as past; only strictly earlier ones
   * do.
   */
  public boolean isInThePast() { return currentTime().greaterThan(this); }

  @Override
  public boolean equals(Object right) {
    // Delegates to the typed overload; null or any other type gives false.
    return right instanceof Milliseconds && this.equals((Milliseconds) right);
  }

  public boolean equals(Milliseconds right) {
    return  this.amountOfTimeInMilliseconds==right.amountOfTimeInMilliseconds;
  }

  @Override
  public int hashCode() {
    // The value is XORed with a fixed constant before Long's own hash, so equal amounts still hash
    // equally, as equals requires.
    return ((Long)(amountOfTimeInMilliseconds ^ 0x9F830E8FA217DA77L)).hashCode();
  }
}
