package com.amazon.myhabit.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Usually one viewholder can be a View, and you won't have to instantiate a new one for that view.
 * 
 * In case you don't want to create your own viewholder-creator, this does it for you.
 * 
 * Specify the view id that you want and your view will be created.
 */
public abstract class ViewWriterWithViewById<TModel,TView extends View> extends ViewWriterWithHolder<TModel, TView> {

	public ViewWriterWithViewById(Context context) {
		super(context);
	}

	protected abstract int getViewId();

	@Override
	protected final TView createNewView(View viewRoot, ViewGroup parent) {
		// The holder is the child view found by id; if that id is absent, it is null and
		// updateView gets null.
		return (TView) viewRoot.findViewById(this.getViewId());
	}
}
