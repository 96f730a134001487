package com.amazon.myhabit.collections;

import com.amazon.myhabit.callbacks.Function1;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Maps {
	/**
	 * Returns the value of the first entry in the map's own iteration order; on an empty map, next
	 * throws NoSuchElementException.
	 */
	public static <TKey, TValue> TValue getFirstValue(Map<TKey, TValue> map) {
		return map.entrySet().iterator().next().getValue();
	}
	public static <TKey, TValue> Map<TKey, TValue> fromValues(Collection<TValue> values, Function1<TValue, TKey> extractKeyFromValue) {
		// Insertion-ordered; on a duplicate key the later value wins and the key keeps its first
		// position.
		final Map<TKey, TValue> mapping = new LinkedHashMap<TKey, TValue>();
		for(TValue value : values) {
			mapping.put(extractKeyFromValue.call(value), value);
		}
		return mapping;
	}
}
