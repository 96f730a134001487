/*
 * Holds a waitlist number and an estimated wait time, both plain ints set by the constructor or
 * the setters.
 */
package com.amazon.myhabit.entities.json.cart;

public class WaitlistInfo {
    private int waitlistNumber;
    private int estimatedWaitTime;

    public int getWaitlistNumber() {
        return waitlistNumber;
    }

    /**
     * The parameter is named position but is stored as the waitlist number.
     */
    public void setWaitlistNumber(int position) {
        this.waitlistNumber = position;
    }

    public int getEstimatedWaitTime() {
        return estimatedWaitTime;
    }

    public void setEstimatedWaitTime(int estimatedWaitTime) {
        this.estimatedWaitTime = estimatedWaitTime;
    }

    public WaitlistInfo(int waitlistNumber, int estimatedWaitTime) {
        this.waitlistNumber = waitlistNumber;
        this.estimatedWaitTime = estimatedWaitTime;
    }
}
