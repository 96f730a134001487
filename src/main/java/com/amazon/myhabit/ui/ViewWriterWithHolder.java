package com.amazon.myhabit.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.myhabit.utils.StringUtil;

/**
 * The intent of ViewWriterWithHolder is to optimize views shown in a list View/Adapter
 * using the ViewHolder pattern.
 * 
 * You need to implement:
 * 1) getLayoutResourceId: the layout inflated for new views.
 * 2) createNewView: create the holder object to contain any findViewById call and other time consuming work.
 * 3) updateView: update the view held by the view holder with the model.
 * After that, they are called at runtime for you (i.e. don't call them).
 * 
 * @param <TModel> The model type.
 * @param <TViewHolder> The view holder type, stored as the tag of the root view.
 */
public abstract class ViewWriterWithHolder<TModel,TViewHolder> implements ViewWriter<TModel> {
	
	private final Context context;
	private final LayoutInflater layoutInflater;

	public ViewWriterWithHolder(Context context)
	{
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * The layout inflated as the root view you should use to populate your viewholder.
	 */
	protected abstract int getLayoutResourceId();
	
	/**
	 * Fill in things like imageView backgrounds here.
	 */
	protected abstract void updateView(TViewHolder helper, TModel model, ViewGroup parent);

	/**
	 * Allocate and fill in your view holder. Any time consuming operations, that would need to be done at once
	 * per view would go here. You are free to consume whatever is inside the viewRoot object.
	 * Do NOT modify 'root' if you wish to leverage the 'view caching' pattern.
	 */
	protected abstract TViewHolder createNewView(View root, ViewGroup parent);
	
	@SuppressWarnings("unchecked")
	protected final TViewHolder obtainViewHelper(View viewToConvert)
	{
		// The unchecked cast only fails when the tag is used; a view from another writer fails
		// inside updateView, not here.
		return (TViewHolder) viewToConvert.getTag();
	}
	
	protected final TViewHolder initializeViewHelper(View viewToConvert, ViewGroup parent)
	{
		TViewHolder helper = this.createNewView(viewToConvert, parent);
		// The holder is stored as the root's tag, so nothing else may overwrite this view's tag.
		viewToConvert.setTag(helper);
		return helper;
	}

	@Override
	public final View getView(View viewToConvert, TModel model, ViewGroup parent)
	{
		// A reused view has already been refilled with the model at this point; only a new view
		// needs its holder built and filled here.
		View root = tryToObtainHelperByReusingView(viewToConvert, model, parent);
		if (root == null)
		{
			root = this.createNewUnboundedView(parent);
			TViewHolder helper = initializeViewHelper(root, parent);
			updateView(helper, model, parent);
		}
		return root;
	}

	/**
	 * Try to get a viewhelper, that might be in an unexpected state from the view.
	 * 
	 * If at anytime the state is unexpected we return null.
	 * Pass with care. 
	 */
	private View tryToObtainHelperByReusingView(View viewToConvert, TModel model, ViewGroup parent)
	{
		// Any exception while reading the tag or updating, such as a wrong holder type or a null
		// tag, drops the recycled view so a fresh one is inflated.
		View result = viewToConvert;
		
		try
		{
			if (result != null)
			{
				TViewHolder helper = this.obtainViewHelper(viewToConvert);
				this.updateView(helper, model, parent);
			}
		}
		catch (Exception ex)
		{
			result = null;
		}
		return result;
	}
	
	public final TypeBasedViewWriter<TypeBasedViewWriter.SingleType, TModel> toTypeBasedViewWriter()
	{
		return new ViewWriterToTypeBasedViewWriterAdapter<TModel>(this);
	}

	protected final View createNewUnboundedView(ViewGroup parent)
	{
		// Passing parent with attachToRoot false keeps the parent's layout params without adding
		// the view, which the list does itself.
		return this.layoutInflater.inflate(this.getLayoutResourceId(), parent, false);
	}

	protected final String getString(int stringResourceId) {
		return StringUtil.getDisplayString(stringResourceId);
	}
}
