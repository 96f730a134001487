/*
 * Turns an exception into its message text for printing; an exception without a message yields
 * null.
 */
package com.amazon.myhabit.print;

import com.amazon.myhabit.callbacks.Function1;

/**
 * Prints exceptions as their message
 *
 */
public class ExceptionPrinter implements Function1<Exception, String> {

    @Override
    public String call(Exception exceptionToPrint) {
        return exceptionToPrint.getMessage();
    }

}
