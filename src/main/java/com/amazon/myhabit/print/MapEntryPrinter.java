/*
 * Formats one map entry as "key: value" from each part's string form; MapPrinter applies it to
 * every entry of a map.
 */
package com.amazon.myhabit.print;

import com.amazon.myhabit.callbacks.Function1;

import java.util.Map;

/**
 * Prints map entries as key: value
 * 
 */
public final class MapEntryPrinter<TKey, TValue> implements Function1<Map.Entry<TKey, TValue>, String> {

    @Override
    public String call(Map.Entry<TKey, TValue> entryToPrint) {
        return String.format("%s: %s", entryToPrint.getKey(), entryToPrint.getValue());
    }

}
