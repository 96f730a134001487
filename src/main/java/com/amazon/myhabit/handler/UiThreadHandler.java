/*
 * Abstracts posting delayed Runnables and removing them, so implementations can be swapped.
 */
package com.amazon.myhabit.handler;

public interface UiThreadHandler {
    public boolean postDelayed(Runnable r, long delayMillis);

    public void removeCallbacks(Runnable r);
}
