/*
 * Draws the header of a refinement group that has selections. It draws the plain header by
 * delegating to an unselected writer, then adds the current selection text and a clear button. The
 * holder wraps the unselected holder, so both writers act on one inflated view. Clicks on clear go
 * to the Listener along with the group.
 */
package com.amazon.myhabit.refinements.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters.GroupStatus;
import com.amazon.myhabit.ui.ViewWriterWithHolder;
import com.amazon.quarterdeck.R;

public final class RefinementGroupWhenSelectedViewWriter extends ViewWriterWithHolder<GroupStatus<RefinementGroupMobile>, RefinementGroupWhenSelectedViewWriter.Holder> {
	/**
	 * Draws the shared part of the header; it is created with the same nesting flag and grid
	 * writer passed in here.
	 */
	private final RefinementGroupWhenUnselectedViewWriter<RefinementGroupMobile> unselectedViewWriter;
	private final Listener<RefinementGroupMobile> listener;

	public RefinementGroupWhenSelectedViewWriter(final Context context, final boolean isNested, final RefinementValuesGridWriter valuesGridWriter, final Listener<RefinementGroupMobile> listener) {
		super(context);
		unselectedViewWriter = new RefinementGroupWhenUnselectedViewWriter<RefinementGroupMobile>(context, isNested, valuesGridWriter);
		this.listener = listener;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.refinements__group_header__selected;
	}

	@Override
	public void updateView(final Holder holder, final GroupStatus<RefinementGroupMobile> model, final ViewGroup parent) {
		// A null parent is passed because the unselected writer's updateView does not use it.
		unselectedViewWriter.updateView(holder.unselectedHolder, model, null);

		holder.currentSelection.setText(model.group.getDisplayCurrentSelection());
		// A new click listener is set on every update, so a recycled header clears the group it
		// now shows rather than the one it was created for.
		holder.clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.onClearCurrentSelectionClicked(model.group);
			}
		});
	}

	@Override
	protected Holder createNewView(final View view, final ViewGroup parent) {
		// The unselected writer reads group_name from this view and casts its root to
		// LinearLayoutWithExtraStates, so the selected layout must provide both.
		final RefinementGroupWhenUnselectedViewWriter.Holder unselectedHolder = this.unselectedViewWriter.createNewView(view, parent);
		return new Holder(
				unselectedHolder,
				(TextView) view.findViewById(R.id.current_selection),
				(TextView) view.findViewById(R.id.clear_current_selection)
		);
	}

	protected static final class Holder {
		public final RefinementGroupWhenUnselectedViewWriter.Holder unselectedHolder;
		public final TextView currentSelection;
		public final TextView clear;

		public Holder(final RefinementGroupWhenUnselectedViewWriter.Holder unselectedHolder, final TextView currentSelection, final TextView clear) {
			this.unselectedHolder = unselectedHolder;
			this.currentSelection = currentSelection;
			this.clear = clear;
		}
	}

	public interface Listener<RefinementGroupMobile> {
		void onClearCurrentSelectionClicked(RefinementGroupMobile group);
	}
}
