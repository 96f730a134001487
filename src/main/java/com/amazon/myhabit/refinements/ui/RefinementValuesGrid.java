/*
 * One accordion child that holds every value of a refinement, drawn together as a grid of buttons
 * by the writer mapped to ChildViewType.RefinementValuesGrid.
 */
package com.amazon.myhabit.refinements.ui;

import com.amazon.myhabit.pojos.TopLevelRefinementValue;

import java.util.List;

public final class RefinementValuesGrid extends RefinementGroupChildView {
	public final List<TopLevelRefinementValue> values;

	public RefinementValuesGrid(final List<TopLevelRefinementValue> values) {
		this.values = values;
	}

	@Override
	public ChooseRefinementsActivityV2View.ChildViewType getViewType() {
		return ChooseRefinementsActivityV2View.ChildViewType.RefinementValuesGrid;
	}
}
