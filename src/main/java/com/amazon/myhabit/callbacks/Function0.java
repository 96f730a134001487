/*
 * Contract whose call takes no arguments and produces one result.
 */
package com.amazon.myhabit.callbacks;

@Deprecated
public interface Function0<R> {
	public abstract R call();
}
