/*
 * No-op handler: postDelayed reports success but never runs the Runnable.
 */
package com.amazon.myhabit.handler;

public class UiThreadHandlerNull implements UiThreadHandler{

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return true;
    }

    @Override
    public void removeCallbacks(Runnable r) {

    }
}
