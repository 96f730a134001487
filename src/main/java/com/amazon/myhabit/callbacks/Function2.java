/*
 * Two-argument function contract; the third type parameter is the result.
 */
package com.amazon.myhabit.callbacks;

public interface Function2<T1, T2, T3> {
	public T3 call(T1 arg1, T2 arg2);
}
