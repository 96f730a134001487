/*
 * Hands out handlers: the shared default instance normally, or a new no-op handler once
 * enableTest() has run.
 */
package com.amazon.myhabit.handler;

/**
 * Factory to provide UiThreadHandler.
 */
public class UiThreadHandlerFactory {
    /**
     * Only enableTest() changes this, and only to true.
     */
    private static boolean test = false;

    public static UiThreadHandler getInstance() {
        return test ? new UiThreadHandlerNull() : UiThreadHandlerDefaultImpl.INSTANCE;
    }

    public static void enableTest() {
        test = true;
    }

}
