/*
 * Reports each getView call through ApplicationEx.shouldNotHappen with the convertible view, model
 * and parent, and when that call returns, hands back a new empty View from the stored context.
 */
package com.amazon.myhabit.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.myhabit.ApplicationEx;

public class ShouldNotHappenViewWriter<T> implements ViewWriter<T> {
	private final Context context;

	public ShouldNotHappenViewWriter(Context context)
	{
		this.context = context;
	}
	
	@Override
	public View getView(View viewToConvert, T model, ViewGroup parent)
	{
		ApplicationEx.getCurrent().shouldNotHappen("The ShouldNotHappenViewWriter was called with %s and %s with parent: %s", viewToConvert, model, parent);
		return new View(context);
	}
}
