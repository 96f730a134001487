/*
 * Builds and drives the refinement screen layout. It shows a full-page spinner until the first
 * non-empty group list arrives, a title spinner during later queries, and an expandable accordion
 * with one header per refinement group. Headers are drawn by a selected or an unselected writer,
 * depending on whether the group has selections. Child rows are drawn by one of three writers,
 * chosen by each child's ChildViewType. The main constructor must set things up in order: window
 * feature, content view, writers, accordion, then setModel. Clicks on the finish and reset
 * buttons, and the child writers' callbacks, all go to the Listener.
 */
package com.amazon.myhabit.refinements.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.amazon.myhabit.android.ui.Views;
import com.amazon.myhabit.collections.Lists;
import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.ui.DefaultTypeBasedViewWriter;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters.GroupStatus;
import com.amazon.myhabit.ui.TypeBasedViewWriter;
import com.amazon.quarterdeck.R;

import java.util.List;

public class ChooseRefinementsActivityV2View {
	/**
	 * getGroupViewType chooses one of these for each header.
	 */
	public static enum GroupType { Unselected, Selected }
	public static enum ChildViewType { OneValuePerRow, RefinementValuesGrid, NestedAccordion }

	/**
	 * Everything the screen reports back: value selection changes, clearing a group, finishing,
	 * and resetting all.
	 */
	public interface Listener extends ValuesGroupedByRefinementViewWriter.Listener, RefinementGroupWhenSelectedViewWriter.Listener<RefinementGroupMobile> {
		void onFinishRefiningClicked();
		void onResetAllRefinements();
	}

	private ExpandableListViewAdapterWithViewWriters<RefinementGroupMobile, RefinementGroupChildView>	accordion;
	private final ChooseRefinementsActivityV2 activity;
	private final Listener listener;
	private final RefinementValuesGridWriter valuesGridWriter;

	private final ValuesGroupedByRefinementViewWriter nestedAccordionWriter;
	private final View fullPageProgressBar;
	private final View titleProgressBar;
	/**
	 * Set by the first non-empty setModel, so the initial expand and hiding of the full-page
	 * spinner happen only once.
	 */
	private boolean isLoadingComplete = false;

	/**
	 * Takes ready-made collaborators instead of inflating a layout. It sets no listener and no
	 * accordion, so setAccordion must be called before setModel, invalidate or the collapse
	 * methods.
	 */
	ChooseRefinementsActivityV2View(final ChooseRefinementsActivityV2 activity, final View fullPageProgressBar, final View titleProgressBar,
	                                final RefinementValuesGridWriter valuesGridWriter, final ValuesGroupedByRefinementViewWriter nestedAccordionWriter) {
		this.activity = activity;
		this.listener = null;
		this.fullPageProgressBar = fullPageProgressBar;
		this.titleProgressBar = titleProgressBar;
		this.valuesGridWriter = valuesGridWriter;
		this.nestedAccordionWriter = nestedAccordionWriter;
	}

	ChooseRefinementsActivityV2View(final ChooseRefinementsActivityV2 activity, final List<RefinementGroupMobile> refinementGroups, final Listener listener) {
		this.activity = activity;
		this.listener = listener;

		// requestWindowFeature must come before setContentView; Android throws if a feature is
		// requested after content is set.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(R.layout.choose_refinements);

		fullPageProgressBar = activity.findViewById(R.id.progress_bar);
		titleProgressBar = activity.findViewById(R.id.title_progress_bar);
		// Both writers are created before initializeAccordion, which passes them to the accordion
		// and the header writers.
		valuesGridWriter = new RefinementValuesGridWriter(activity, this.listener);
		nestedAccordionWriter = new ValuesGroupedByRefinementViewWriter(activity, this.listener);

		initializeViews();
		registerEventListeners();

		initializeAccordion();

		// Runs last because it needs the accordion.
		setModel(refinementGroups);
	}

	private void initializeViews() {
		fullPageProgressBar.setVisibility(View.VISIBLE);
	}

	protected void registerEventListeners() {
		activity.findViewById(R.id.refine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.onFinishRefiningClicked();
			}
		});
		activity.findViewById(R.id.reset_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				listener.onResetAllRefinements();
			}
		});
	}

	public void setModel(final List<RefinementGroupMobile> refinementGroups) {
		// Any delivery of groups ends the query that the title spinner was shown for.
		titleProgressBar.setVisibility(View.GONE);
		accordion.setGroups(refinementGroups);

		// An empty list keeps the full-page spinner up and leaves loading incomplete, so the next
		// non-empty list still triggers the initial expand.
		if (!isLoadingComplete && !refinementGroups.isEmpty()) {
			fullPageProgressBar.setVisibility(View.GONE);
			expandInitiallySelectedGroup(refinementGroups);
			isLoadingComplete = true;
		}
	}

	public void showTitleProgressBar() {
		titleProgressBar.setVisibility(View.VISIBLE);
	}

	private void initializeAccordion() {
		// One grid writer instance is shared by the child writer, both header writers and the
		// accordion, so the width it computes applies to all of them.
		accordion = new ChooseRefinementsExpandableListView(activity, R.id.expandable_list_view, getRefinementGroupViewWriters(valuesGridWriter),
				getRefinementsValuesViewWriter(nestedAccordionWriter, valuesGridWriter), true, valuesGridWriter);
	}

	private TypeBasedViewWriter<ChildViewType, RefinementGroupChildView> getRefinementsValuesViewWriter(
			final ValuesGroupedByRefinementViewWriter nestedAccordionWriter, final RefinementValuesGridWriter valuesGridWriter) {
		// Maps each ChildViewType to its writer: one value per row, a grid of buttons, or a nested
		// accordion of several refinements.
		return new DefaultTypeBasedViewWriter<ChildViewType, RefinementGroupChildView>(
				ChildViewType.OneValuePerRow, new SingleRefinementValueInARowViewWriter(this.activity, this.listener),
				ChildViewType.RefinementValuesGrid, valuesGridWriter,
				ChildViewType.NestedAccordion, nestedAccordionWriter
		) {
			@Override
			public ChildViewType getViewType(final RefinementGroupChildView model) {
				return model.getViewType();
			}
		};
	}

	private TypeBasedViewWriter<GroupType, GroupStatus<RefinementGroupMobile>> getRefinementGroupViewWriters(final RefinementValuesGridWriter valuesGridWriter) {
		return new DefaultTypeBasedViewWriter<GroupType, GroupStatus<RefinementGroupMobile>>(
				GroupType.Selected, new RefinementGroupWhenSelectedViewWriter(activity, false, valuesGridWriter, this.listener),
				GroupType.Unselected, new RefinementGroupWhenUnselectedViewWriter(activity, false, valuesGridWriter)
		) {
			@Override
			public GroupType getViewType(final GroupStatus<RefinementGroupMobile> model) {
				return getGroupViewType(model);
			}
		};
	}

	GroupType getGroupViewType(final GroupStatus<RefinementGroupMobile> model) {
		// A group with at least one selected refinement gets the header that shows its current
		// selection and a clear button. A group with none gets the plain header.
		return model.group.numSelectedRefinementsV2() > 0 ? GroupType.Selected : GroupType.Unselected;
	}

	public void invalidate() {
		accordion.invalidateViews();
	}

	public boolean collapseGroup(final int groupIndex) {
		return accordion.collapseGroup(groupIndex);
	}

	public static List<? extends RefinementGroupChildView> getChildren(final RefinementValuesGridWriter gridWriter, final List<TopLevelRefinementValue> refinementValues) {
		// If only one button fits per row, each value gets its own row; otherwise all values go
		// into one grid child. For example, five values with a maximum of one per row give five
		// children, while a maximum of three per row gives a single RefinementValuesGrid.
		final int maxButtonCount = gridWriter.calculateMaximumButtonsPerRowCount(refinementValues);
		return maxButtonCount == 1 ? SingleRefinementValueInARow.fromAll(refinementValues) : Lists.with(new RefinementValuesGrid(refinementValues));
	}

	public void collapseAllGroups() {
		accordion.collapseAllGroups();
	}

	void expandInitiallySelectedGroup(final List<RefinementGroupMobile> refinementGroups) {
		int index = 0;
		for (RefinementGroupMobile group : refinementGroups) {
			if (!group.getCurrentlySelectedRefinements().isEmpty()) {
				// Widths are measured from the root view before expanding, so the grid and nested
				// writers can lay out the expanded children.
				final ViewGroup rootView = (ViewGroup) Views.getRootView(activity);
				valuesGridWriter.calculateAvailableWidthFromSampleParent(rootView);
				nestedAccordionWriter.calculateAvailableWidthFromSampleParent(rootView);
				// Only the first group with a current selection is expanded, and its position in
				// the list is the index passed.
				accordion.expandGroup(index);
				break;
			}
			index++;
		}
	}

	public void collapseAllGroupsExcept(final RefinementGroupMobile group) {
		// Uses the group's own index, not a position found by searching the accordion.
		accordion.collapseAllGroupsExcept(group.getIndex());
	}

	void setAccordion(final ExpandableListViewAdapterWithViewWriters<RefinementGroupMobile, RefinementGroupChildView> accordion) {
		this.accordion = accordion;
	}

	void setLoadingComplete(final boolean isLoadingComplete) {
		this.isLoadingComplete = isLoadingComplete;
	}
}
