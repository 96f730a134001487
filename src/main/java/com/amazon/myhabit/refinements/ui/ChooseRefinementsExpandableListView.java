/*
 * Adapter for the refinement accordion that decides which child rows each group shows. A group
 * with one refinement becomes single-value rows for categories (with their subcategories) and for
 * brands. For any other single-refinement group, the grid writer's width check picks rows or a
 * grid. A group with any other number of refinements becomes one nested-accordion child. Groups
 * are matched by group type.
 */
package com.amazon.myhabit.refinements.ui;

import android.app.Activity;

import com.amazon.myhabit.collections.Lists;
import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.pojos.RefinementMobile;
import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters;
import com.amazon.myhabit.ui.TypeBasedViewWriter;

import java.util.ArrayList;
import java.util.List;

public class ChooseRefinementsExpandableListView extends ExpandableListViewAdapterWithViewWriters<RefinementGroupMobile, RefinementGroupChildView> {
	private final RefinementValuesGridWriter valuesGridWriter;

	public ChooseRefinementsExpandableListView(
			final Activity activity,
			final int expandableListViewResourceId,
			final TypeBasedViewWriter<? extends Enum<?>, GroupStatus<RefinementGroupMobile>> refinementGroupViewWriter,
			final TypeBasedViewWriter<? extends Enum<?>, ? super RefinementGroupChildView> refinementViewWriter,
			final boolean behaveAsAccordion,
			final RefinementValuesGridWriter valuesGridWriter) {
		super(activity, expandableListViewResourceId, refinementGroupViewWriter, refinementViewWriter);
		this.valuesGridWriter = valuesGridWriter;
	}

	@Override
	protected List<? extends RefinementGroupChildView> getChildren(final RefinementGroupMobile group) {
		final List<? extends RefinementGroupChildView> children;
		final List<RefinementMobile> refinements = group.getRefinements();
		// Only a group with exactly one refinement uses that refinement's values. Any other count,
		// including zero, yields a single ValuesGroupedByRefinement child.
		if (refinements.size() == 1) {
			final List<TopLevelRefinementValue> refinementValues = refinements.get(0).getValues();
			if (group.isCategory()) {
				// Each category is followed by its subcategories (pre-order)
				children = SingleRefinementValueInARow.fromAll(getCategoriesAndSubcategoriesInPreorder(refinementValues));
			} else if (group.isBrand()) {
				// Brands always get one row per value, never a grid.
				children = SingleRefinementValueInARow.fromAll(refinementValues);
			} else {
				children = getChildrenFromGridWriter(refinementValues);
			}
		} else {
			children = Lists.with(new ValuesGroupedByRefinement(refinements));
		}
		return children;
	}

	/**
	 * Package-visible wrapper around the static grid decision in the view class.
	 */
	List<? extends RefinementGroupChildView> getChildrenFromGridWriter(final List<TopLevelRefinementValue> refinementValues) {
		return ChooseRefinementsActivityV2View.getChildren(valuesGridWriter, refinementValues);
	}

	@Override
	protected boolean compareGroups(final RefinementGroupMobile lhs, final RefinementGroupMobile rhs) {
		// Two groups count as the same when their group types are equal, whatever their values.
		return lhs.getGroupType().equals(rhs.getGroupType());
	}

	List<RefinementValue> getCategoriesAndSubcategoriesInPreorder(final List<TopLevelRefinementValue> values) {
		final List<RefinementValue> preorder = new ArrayList<RefinementValue>();
		for (final TopLevelRefinementValue category : values) {
			preorder.add(category);
			// Only direct children are added, not grandchildren: values [A with a1, a2; B] give A,
			// a1, a2, B.
			preorder.addAll(category.getChildValues());
		}
		return preorder;
	}
}
