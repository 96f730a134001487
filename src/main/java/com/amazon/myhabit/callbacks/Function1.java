/*
 * Single-argument function contract that maps one argument to one result.
 */
package com.amazon.myhabit.callbacks;

@Deprecated
public interface Function1<TArgument, TResult> {
	public TResult call(TArgument argument);
}
