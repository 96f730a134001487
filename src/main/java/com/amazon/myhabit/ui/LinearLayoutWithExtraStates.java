package com.amazon.myhabit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.myhabit.android.ui.ViewExtraStates;

/**
 * In order to have more drawable states we have to override
 * {@link View#onCreateDrawableState(int)}, create a larger state array,
 * update that array (according to whatever we want), and then call
 * {@link View#onCreateDrawableState(int)}
 */
public class LinearLayoutWithExtraStates extends LinearLayout {

	public ViewExtraStates extraStates;

	/**
	 * The caller owns this extra state object; the other constructors create their own, bound to
	 * this view.
	 */
	public LinearLayoutWithExtraStates(Context context, ViewExtraStates extraStates) {
		super(context);
		this.extraStates = extraStates;
	}

	public LinearLayoutWithExtraStates(Context context) {
		super(context);
		this.extraStates = new ViewExtraStates(this);
	}

	public LinearLayoutWithExtraStates(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.extraStates = new ViewExtraStates(this);
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// The extra state count is requested before the base array is built so the base array has
		// room for it; the extra states object then fills that room. A null check covers
		// construction, because the base constructor can ask for drawable state before the field
		// is assigned.
		return extraStates != null ?
			extraStates.onCreateDrawableState(super.onCreateDrawableState(extraStates.getAdditionalExtraSpace(extraSpace))) :
			super.onCreateDrawableState(extraSpace);			
	}
}
