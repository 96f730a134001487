/*
 * Static helpers over a Collection: copy it into a list, take its first element, or fold its
 * elements into one value through a Function2 callback. Each helper reads the collection once, in
 * iteration order, and keeps no state between calls.
 */
package com.amazon.myhabit.collections;

import com.amazon.myhabit.callbacks.Function2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Collections {
    /**
     * Returns a new mutable list with the elements in iteration order, so the source can change
     * while the list is used.
     */
    public static <T> List<T> asList(Collection<T> elements) {
        return new ArrayList<T>(elements);
    }

    /**
     * Returns the element that iteration reaches first. An empty collection throws
     * NoSuchElementException.
     */
    public static <T> T first(Collection<T> elements) {
        return elements.iterator().next();
    }

    /**
     * Combines the elements in iteration order, starting from initialValue; an empty collection
     * gives initialValue.
     */
    public static <TResult, T> TResult foldLeft(Collection<T> elements, TResult initialValue, Function2<TResult, T, TResult> combine) {
        TResult accumulated = initialValue;
        for(T element : elements) {
            // Each step feeds the previous result back in, so summing [1, 2, 3] from 0 gives 1,
            // then 3, then 6.
            accumulated = combine.call(accumulated, element);
        }
        return accumulated;
    }
}
