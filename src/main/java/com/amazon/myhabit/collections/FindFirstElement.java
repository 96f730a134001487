/*
 * Linear searches that stop at the first element, in iteration order, for which the checker
 * answers true.
 */
package com.amazon.myhabit.collections;

import com.amazon.myhabit.callbacks.Function1;

import java.util.Collection;

public final class FindFirstElement {
	/**
	 * The checker's Boolean is unboxed, so it must not return null.
	 */
	public static <T> T findOrNull(Collection<T> elements, Function1<T, Boolean> checker) {
		for(T element : elements) {
			if(checker.call(element))
				return element;
		}
		return null;
	}
	
	public static <T> boolean any(Collection<T> elements, Function1<T, Boolean> checker) {
		return findOrNull(elements, checker) != null;
	}
}
