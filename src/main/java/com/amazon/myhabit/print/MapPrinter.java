package com.amazon.myhabit.print;

import java.util.Map;

/**
 * Provides generic ways of printing maps
 * 
 */
public final class MapPrinter {
    
    /**
     * Prints the given map by printing each entry as a key: value pair, with the entries separated by commas.
     * 
     * @param <TKey>
     *            type of the map's keys
     * @param <TValue>
     *            type of the map's values
     * @param mapToPrint
     *            the map to print
     * @return the map as String
     */
    public static <TKey, TValue> String print(Map<TKey, TValue> mapToPrint) {
        // Entries come out in the map's own iteration order, for example "a: 1, b: 2", and an
        // empty map prints as "". A null map throws.
        return CollectionPrinter.print(mapToPrint.entrySet(), new MapEntryPrinter<TKey, TValue>());
    }

}
