/*
 * Draws the header of a refinement group with no selections, and also serves as the base part of
 * the selected header. It shows the group's display name, upper-cased at top level and left as
 * given when nested. It copies the expanded state into the container's extra states so the layout
 * can style it.
 */
package com.amazon.myhabit.refinements.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.myhabit.pojos.DisplayableWithCurrentSelection;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters.GroupStatus;
import com.amazon.myhabit.ui.LinearLayoutWithExtraStates;
import com.amazon.myhabit.ui.ViewWriterWithHolder;
import com.amazon.quarterdeck.R;

public final class RefinementGroupWhenUnselectedViewWriter<TModel extends DisplayableWithCurrentSelection> extends ViewWriterWithHolder<GroupStatus<TModel>, RefinementGroupWhenUnselectedViewWriter.Holder> {
	private final boolean isNested;
	private final RefinementValuesGridWriter valuesGridWriter;

	public RefinementGroupWhenUnselectedViewWriter(final Context context, final boolean isNested, final RefinementValuesGridWriter valuesGridWriter) {
		super(context);
		this.isNested = isNested;
		this.valuesGridWriter = valuesGridWriter;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.refinements__group_header__unselected;
	}

	@Override
	public void updateView(final Holder holder, final GroupStatus<TModel> model, final ViewGroup parent) {
		String groupName = model.group.getDisplayName();
		holder.groupName.setText(isNested ? groupName : groupName.toUpperCase());
		// Set on every update, since a header's expanded state changes as groups open and close.
		holder.container.extraStates.set(android.R.attr.state_expanded, model.isExpanded);
	}

	@Override
	protected Holder createNewView(final View view, final ViewGroup parent) {
		// Each new header measures the available width from its parent, so the grid writer has a
		// width before any children are laid out.
		valuesGridWriter.calculateAvailableWidthFromSampleParent(parent);
		final LinearLayoutWithExtraStates container = (LinearLayoutWithExtraStates) view;
		final TextView groupName = (TextView) container.findViewById(R.id.group_name);
		// Nested headers get the nested state and lose their top padding; side and bottom padding
		// stay.
		if (isNested) {
			container.extraStates.set(R.attr.nested);
			view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		}

		return new Holder(container, groupName);
	}

	public static final class Holder {
		public final LinearLayoutWithExtraStates container;
		public final TextView groupName;

		public Holder(final LinearLayoutWithExtraStates container, final TextView groupName) {
			this.container = container;
			this.groupName = groupName;
		}
	}
}
