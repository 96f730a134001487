/*
 * Callback contract that consumes two arguments and returns no value.
 */
package com.amazon.myhabit.callbacks;

@Deprecated
public interface Action2<T1, T2> {
	void execute(T1 arg1, T2 arg2);
}
