package com.amazon.myhabit.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapts a plain view writer to a type based view writer with a single view type.
 * 
 * @param <TModel> The model type.
 */
public final class ViewWriterToTypeBasedViewWriterAdapter<TModel> extends TypeBasedViewWriter<TypeBasedViewWriter.SingleType, TModel> {
	
	private final ViewWriter<TModel> viewWriter;

	/**
	 * Every model maps to the single view type, so recycled views are always of the same kind.
	 */
	public ViewWriterToTypeBasedViewWriterAdapter(ViewWriter<TModel> viewCreator)
	{
		this.viewWriter = viewCreator; 
	}

	@Override
	public View getView(View viewToConvert, SingleType viewType, TModel model, ViewGroup parent)
	{
		return this.viewWriter.getView(viewToConvert, model, parent);
	}

	@Override
	public int getViewTypesCount()
	{
		// Must stay 1, since getViewType only ever returns OnlyType.
		return 1;
	}

	@Override
	public SingleType getViewType(TModel model)
	{
		return SingleType.OnlyType;
	}
}
