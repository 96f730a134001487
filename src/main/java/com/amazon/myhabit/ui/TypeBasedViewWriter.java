package com.amazon.myhabit.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * This view writer provides support for a list of model objects that can have two or more types.
 *
 * It uses a type tag pattern: each model is mapped to a view type, which selects how the view is written.
 *
 * @param <TViewType> The enum of view types; the mapping model -> view type is provided in getViewType.
 * @param <TModel> Your model type
 */
public abstract class TypeBasedViewWriter<TViewType extends Enum<?>, TModel> implements ViewWriter<TModel> {
	/**
	 * For a single type view writer.
	 */
	public enum SingleType {
		OnlyType;
	}

	@Override
	public View getView(View viewToConvert, TModel model, ViewGroup parent)
	{
		// The model is mapped to its view type first, and both are passed to the typed overload.
		return this.getView(viewToConvert, this.getViewType(model), model, parent);
	}

	public abstract View getView(View viewToConvert, TViewType viewType, TModel model, ViewGroup parent);
	public abstract TViewType getViewType(TModel model);
	
	/**
	 * How many different view types are there?
	 * 
	 * @return 1 for a single view type, more for anything else.
	 */
	public abstract int getViewTypesCount();
}
