/*
 * Declares a single no-argument dispose method for implementers.
 */
package com.amazon.myhabit.widget;

public interface IDisposable {
	void dispose();
}
