/*
 * Carries a waitlist number and an approximate wait in seconds, both 0 until set; toString prints
 * the wait first, then the number.
 */
package com.amazon.myhabit.entities;

public class WaitlistInfo {
    private int number;
    /**
     * Whole seconds; no unit conversion is done here.
     */
    private int approximateWaitTimeInSeconds;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getApproximateWaitTimeInSeconds() {
        return approximateWaitTimeInSeconds;
    }

    public void setApproximateWaitTimeInSeconds(int approximateWaitTimeInSeconds) {
        this.approximateWaitTimeInSeconds = approximateWaitTimeInSeconds;
    }

    @Override
    public String toString() {
        return "WaitlistInfo [approximateWaitTimeInSeconds=" + approximateWaitTimeInSeconds + ", number=" + number + "]";
    }

}
