/*
 * Supplies a function that returns its argument unchanged; each get makes a new instance.
 */
package com.amazon.myhabit.collections;

import com.amazon.myhabit.callbacks.Function1;

public final class IdentityFunction {
	public static <T> Function1<T, T> get() {
		return new Function1<T, T>() {
			@Override
			public T call(T element) {
				return element;
			}
		};
	}
}
