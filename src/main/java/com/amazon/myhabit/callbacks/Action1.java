/*
 * Callback contract that consumes one argument and returns no value.
 */
package com.amazon.myhabit.callbacks;

@Deprecated
public interface Action1<T1> {
	public void execute(T1 arg1);
}
