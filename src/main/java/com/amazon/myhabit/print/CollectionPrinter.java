package com.amazon.myhabit.print;

import com.amazon.myhabit.callbacks.Function1;

import java.util.Arrays;
import java.util.Collection;

/**
 * Provides generic ways of printing collections
 * 
 */
public final class CollectionPrinter {

    /**
     * Written only between elements, never before the first or after the last, so a list of "a"
     * and "b" prints as "a, b".
     */
    private static final String DEFAULT_ELEMENTS_SEPARATOR = ", ";

    /**
     * Prints the given collection by printing all its elements divided by the default separator.
     * 
     * @param <TElement>
     *            type of the collections elements
     * @param collectionToPrint
     *            the collection to print
     */
    public static <TElement> String printCommaSeparated(Collection<TElement> collectionToPrint) {
        // Each element is printed with its own toString, so a null element throws a
        // NullPointerException here.
        ObjectPrinter objectPrinter = new ObjectPrinter();
        return print(collectionToPrint, objectPrinter);
    }

    /**
     * Prints the given collection using the given printElement and the default separator between elements.
     * 
     * @param <TPrinterElement>
     *            type of elements that can be printed by the given printer
     * @param <TElement>
     *            type of elements in the collection
     * @param collectionToPrint
     *            the collection to print
     * @param printElement
     *            a printer that can print all elements of the collection
     */
    public static <TPrinterElement, TElement extends TPrinterElement> String print(Collection<TElement> collectionToPrint,
            Function1<TPrinterElement, String> printElement) {
        // Puts the separator in front of every element except the first; an empty collection
        // prints as "".
        boolean isFirstEntry = true;
        StringBuilder printed = new StringBuilder();

        for (TElement elementToPrint : collectionToPrint) {

            if (isFirstEntry) {
                isFirstEntry = false;
            } else {
                printed.append(DEFAULT_ELEMENTS_SEPARATOR);
            }

            // The element is passed to the printer unchanged, which is why TElement only has to
            // extend TPrinterElement.
            printed.append(printElement.call(elementToPrint));
        }

        return printed.toString();
    }
    
    public static String print(String[] elementsToPrint) {
        // A null array throws here; only safePrint guards against null, and only for collections.
        return printCommaSeparated(Arrays.asList(elementsToPrint));
    }

    /**
     * Prints the given collection by using the default comma separation if its not null. Otherwise returns the
     * nullPrinted representation.
     * 
     * @param <TElement>
     *            type of the collection's elements
     * @param collectionToPrint
     *            the collection to print
     * @return the collection as String
     */
    public static <TElement> String safePrint(Collection<TElement> collectionToPrint) {
        String result;

        if (collectionToPrint != null) {
            result = printCommaSeparated(collectionToPrint);
        } else {
            // Returns a fixed marker instead of throwing, so a null collection prints as "NULL"
            // rather than "".
            result = ObjectPrinter.nullPrinted();
        }

        return result;
    }
}
