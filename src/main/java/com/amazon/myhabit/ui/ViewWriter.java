/*
 * Contract: build or reuse a view for one model within a parent.
 */
package com.amazon.myhabit.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ViewWriter<TModel> {
	public View getView(View viewToConvert, TModel model, ViewGroup parent);
}
