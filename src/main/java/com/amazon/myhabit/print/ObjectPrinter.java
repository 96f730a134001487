package com.amazon.myhabit.print;

import com.amazon.myhabit.callbacks.Function1;

/**
 * Provides a generic way of printing objects using their own toString method
 * 
 */
public final class ObjectPrinter implements Function1<Object, String> {

    @Override
    public String call(Object classToPrint) {
        // A null argument throws a NullPointerException; use safePrint or nullPrinted to handle
        // null.
        return classToPrint.toString();
    }

    /**
     * 
     * @return the string representation of an Object that is null
     */
    public static String nullPrinted() {
        return "NULL";
    }
}
