/*
 * Filters collections with caller-supplied predicates. filterAndDo walks elements in iteration
 * order and calls onElementKept right after each positive shouldKeep. filter reuses it to collect
 * the kept elements into a new list.
 */
package com.amazon.myhabit.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilterElements {
	public static interface LogicForFilter<T> {
		boolean shouldKeep(T element);
	}
	public static interface LogicForFilterAndDo<T> extends LogicForFilter<T> {
		void onElementKept(T element);
	}
	
	public static <T> void filterAndDo(Collection<T> elements, LogicForFilterAndDo<T> logic) {
		for(T element : elements) {
			if(logic.shouldKeep(element))
				logic.onElementKept(element);
		}
	}

	public static <T> List<T> filter(Collection<T> elements, final LogicForFilter<T> logic) {
		final List<T> filtered = new ArrayList<T>();
		// The adapter forwards shouldKeep to the caller's logic and appends kept elements, so the
		// result keeps the source order.
		filterAndDo(elements, new LogicForFilterAndDo<T>() {
			@Override
			public void onElementKept(T element) {
				filtered.add(element);
			}

			@Override
			public boolean shouldKeep(T element) {
				return logic.shouldKeep(element);
			}
		});
				
		return filtered;
	}
}
