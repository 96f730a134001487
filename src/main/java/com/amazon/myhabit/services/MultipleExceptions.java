/*
 * Combines several exceptions into one, keeping their list and a message that prints them all. It
 * also lets callers ask whether an exception, or any exception directly inside such a combination,
 * has one of a set of exact classes.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.callbacks.Function1;
import com.amazon.myhabit.collections.FindFirstElement;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.print.ExceptionPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MultipleExceptions extends Exception {
    private static final long serialVersionUID = 8193112257183521222L;

    private final List<Exception> exceptionsThrown;

    private MultipleExceptions(List<Exception> exceptionsThrown) {
        super(String.format("The operation failed several times: %s", printAll(exceptionsThrown)));
        this.exceptionsThrown = exceptionsThrown;
    }

    /**
     * A list with exactly one exception returns that exception unwrapped; an empty list or two or
     * more become a MultipleExceptions, so callers should not assume the result's type.
     */
    public static Exception create(List<Exception> exceptionsThrown) {
        return exceptionsThrown.size() != 1 ? new MultipleExceptions(exceptionsThrown) : exceptionsThrown.get(0);
    }

    private static String printAll(List<Exception> exceptionsThrown) {
        return CollectionPrinter.print(exceptionsThrown, new ExceptionPrinter());
    }

    public List<Exception> getExceptionsThrown() {
        return exceptionsThrown;
    }

    /** Checks the exception, or each of its exceptionsThrown if it is a MultipleExceptions, against the given classes. Returns the first exception that matches or null */
    public static <T extends Exception> T get(Exception exception, final Collection<Class<? extends T>> exceptionClassesToCheck) {
        if (exception != null) {
            Class<? extends Exception> exceptionClass = exception.getClass();
            // Matching is by exact class through contains, so a FileNotFoundException does not
            // match a set holding only IOException. A MultipleExceptions whose own class is in the
            // set is returned as is; otherwise its list is searched one level deep.
            if (!exceptionClassesToCheck.contains(exceptionClass)) {
                if (exceptionClass.equals(MultipleExceptions.class)) {
                    exception = ((MultipleExceptions) exception).get(exceptionClassesToCheck);
                } else {
                    exception = null;
                }
            }
        }
        return (T) exception;
    }

    private <T extends Exception> T get(final Collection<Class<? extends T>> exceptionClassesToCheck) {
        // Returns the first listed exception whose exact class is in the set, or null; a
        // MultipleExceptions nested inside the list is not opened.
        return (T) FindFirstElement.findOrNull(exceptionsThrown, new Function1<Exception, Boolean>() {
            @Override
            public Boolean call(Exception e) {
                return exceptionClassesToCheck.contains(e.getClass());
            }
        });
    }

    public static boolean isA(Exception exception, Collection<Class<? extends Exception>> exceptionClassesToCheck) {
        return get(exception, exceptionClassesToCheck) != null;
    }

    /** Checks the exception, or each of its exceptionsThrown if it is a MultipleExceptions, against the given class. Returns the first exception that matches or null */
    public static <T extends Exception> T get(Exception exception, Class<T> exceptionClassToCheck) {
        // Wraps the single class in a one-element list so the collection overload does the
        // matching.
        Collection<Class<? extends T>> exceptionClassesToCheck = new ArrayList<Class<? extends T>>();
        exceptionClassesToCheck.add(exceptionClassToCheck);
        return get(exception, exceptionClassesToCheck);
    }
}
