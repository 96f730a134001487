/*
 * Singleton UiThreadHandler backed by one Android Handler. Both methods pass straight through to
 * that Handler.
 */
package com.amazon.myhabit.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the posted work on the main (UI) thread, whatever thread posts it.
 */
public class UiThreadHandlerDefaultImpl implements UiThreadHandler {

    public static final UiThreadHandlerDefaultImpl INSTANCE = new UiThreadHandlerDefaultImpl();

    /**
     * The Handler is bound to the main looper itself, so the singleton can be built on any thread,
     * even one without a looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UiThreadHandlerDefaultImpl() {
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
