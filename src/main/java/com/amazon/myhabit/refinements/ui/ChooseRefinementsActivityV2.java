/*
 * Lets the user pick refinements for one group type of a shared BrowseModel, then hands that same
 * model back to the caller. startForResult wraps the browse model and the group type in a Model.
 * onCreate builds the view from the model's current groups, subscribes to the browse model so that
 * new query results redraw the view, and sets the result up front. The view calls back through the
 * Listener methods, which change selection flags on refinement values, update the browse model,
 * then redraw and collapse accordion groups. The subscription is dropped in onPause and restored
 * in onResume.
 */
package com.amazon.myhabit.refinements.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.myhabit.activity.ActivityWithModel;
import com.amazon.myhabit.activity.ObjectAsExtraForSingleProcess;
import com.amazon.myhabit.activity.categories.HasDepartmentKey;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.Reftags;
import com.amazon.myhabit.models.BrowseModel;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.pojos.RefinementGroupMobile;
import com.amazon.myhabit.pojos.RefinementMobile;
import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.quarterdeck.R;

import java.io.Serializable;
import java.util.List;

public class ChooseRefinementsActivityV2 extends ActivityWithModel<ChooseRefinementsActivityV2.Model> implements HasDepartmentKey, ChooseRefinementsActivityV2View.Listener {
	/**
	 * Key for the browse model that shareBrowseModelInResult puts in the result Intent.
	 */
	public static final String RESULT_BROWSE_MODEL_KEY = "resultBrowseModelKey";
	/**
	 * Format with two slots, filled with the refinement's group name and the value's 1-based
	 * position.
	 */
	private static final String REFINEMENT_SELECTED_REFTAG_PATTERN = "ref_%s_%s";
	private ChooseRefinementsActivityV2View view;
	private BrowseModel.Listener browseModelListener;

	@Override
	protected void onCreateWithMobileAppConfig(final Bundle savedInstanceState) {
		super.onCreateWithMobileAppConfig(savedInstanceState);

		// The view is built from the groups already in the browse model, so earlier results show
		// before any new query returns.
		view = new ChooseRefinementsActivityV2View(this, model.getRefinementGroups(), this);

		// Kept in a field so that onPause can pass this same instance to clearListener.
		browseModelListener = new BrowseModel.Listener() {
			@Override
			public void resultsWereReceived(final List<RefinementGroupMobile> refinementGroups) {
				view.setModel(refinementGroups);
			}
		};

		subscribeToBrowseModel();
		// The result is set once, here, with RESULT_CANCELED, so the caller gets the browse model
		// back whether the user taps finish or goes back.
		shareBrowseModelInResult();
	}

	@Override
	public boolean isActionBarHidden() {
		return true;
	}
	
	private void shareBrowseModelInResult() {
		final Intent data = new Intent();
		ObjectAsExtraForSingleProcess.put(data, RESULT_BROWSE_MODEL_KEY, model.getBrowseModel());
		setResult(RESULT_CANCELED, data);
	}
	
	@Override
	public void onRefinementSelectionChanged(final RefinementValue value, final boolean selected) {
		final BrowseModel browseModel = model.getBrowseModel();
		final RefinementMobile refinement = value.getRefinement();

		// The value's selection flag is set before the browse model changes and before invalidate,
		// so the redrawn rows show the new state.
		value.setSelected(selected);
		// Passes value.getIndex() + 1 so positions are 1-based: the third value of a group (index
		// 2) is passed as 3.
		Reftags.saveReftagForCurrentEvent(getDepartmentKey(), REFINEMENT_SELECTED_REFTAG_PATTERN, refinement.getGroupName(), value.getIndex() + 1);
		
		if (selected) {
			browseModel.addRefinement(refinement, value);
		} else {
			browseModel.removeRefinement(refinement, value);
		}
		view.invalidate();

		// In a single-select refinement, choosing a value ends the choice, so its group collapses.
		// Deselecting, or any change in a multiselect group, leaves the group open.
		if (selected && !value.getRefinement().isMultiselect()) {
			view.collapseGroup(value.getRefinement().getGroup().getIndex());
		}
	}

	@Override
	public void onFinishRefiningClicked() {
		finish();
	}

	@Override
	public void onResetAllRefinements() {
		// Selections are cleared on every group shown, then on the browse model; after that the
		// accordion is collapsed and redrawn.
		for (RefinementGroupMobile refinementGroup : model.getRefinementGroups()) {
			refinementGroup.clearCurrentSelection();
		}
		model.browseModel.resetAllRefinements();
		view.collapseAllGroups();
		view.invalidate();
	}

	@Override
	public void onClearCurrentSelectionClicked(final RefinementGroupMobile group) {
		model.browseModel.resetRefinements(group);
		group.clearCurrentSelection();
		// Only the cleared group stays expanded, found by its own index.
		view.collapseAllGroupsExcept(group);
		view.invalidate();
	}

    @Override
    public void onAlertDialogPositiveButton(int alertId) {
    }
	
	@Override
    public void onAlertDialogNegativeButton(int alertId) {
    }

	private void subscribeToBrowseModel() {
		// Registers the listener for the stored group type. The pre-query runnable shows the title
		// spinner, and setModel hides it again when results arrive.
		model.browseModel.setListener(browseModelListener, model.refinementGroupType);
		model.browseModel.setPreQueryRunnable(new Runnable() {
			@Override
			public void run() {
				view.showTitleProgressBar();
			}
		});
	}

	@Override  
	public void onResume(){
		super.onResume();
		// Called from onCreate and again from each onResume, so the browse model gets the listener
		// back after every onPause.
		subscribeToBrowseModel();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Undoes both registrations made in subscribeToBrowseModel.
		model.browseModel.clearListener(browseModelListener);
		model.browseModel.setPreQueryRunnable(null);
	}
	
	@Override
	public DepartmentKey getDepartmentKey() {
		return model.browseModel.getBrowsingTarget().getDepartmentKey();
	}

	public static void startForResult(final Activity activity, final BrowseModel browseModel, final BrowseModel.RefinementGroupType groupType, final int reqCode) {
		final Intent intent = new Intent(activity, ChooseRefinementsActivityV2.class);
		// The Model built here carries the browse model and group type this screen edits. The
		// event extra records an unknown user action.
		ObjectAsExtraForSingleProcess.put(intent, "modelForSingleProcess", new Model(browseModel, groupType));
		ObjectAsExtraForSingleProcess.put(intent, "externalEvent", UserAction.unknownAction());
		activity.startActivityForResult(intent, reqCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		configureExitingAnimation();
	}

	@Override
	public void finish() {
		super.finish();
		configureExitingAnimation();
	}

	/**
	 * overridePendingTransition only takes effect right after finish, so callers run it after the
	 * super call. The screen below appears without animation while this one slides out to the
	 * bottom.
	 */
	private void configureExitingAnimation() {
		overridePendingTransition(R.anim.anim_nil, getExitingAnimationId());
	}

	private int getExitingAnimationId() {
		return R.anim.slide_out_bottom;
	}

	/**
	 * Replaces the view built in onCreate; later callbacks draw on the new view.
	 */
	void setView(final	 ChooseRefinementsActivityV2View newView) {
		this.view = newView;
	}

	/**
	 * Serializable holder for the browse model and the group type this screen edits.
	 */
	final static class Model implements Serializable {
		private final BrowseModel browseModel;
		private final BrowseModel.RefinementGroupType refinementGroupType;

		private static final long	serialVersionUID	= 8764266860611603607L;

		public Model(final BrowseModel browseModel, final BrowseModel.RefinementGroupType refinementGroupType) {
			this.browseModel = browseModel;
			this.refinementGroupType = refinementGroupType;
		}

		/**
		 * Looks the groups up in the browse model on every call instead of storing them.
		 */
		public List<RefinementGroupMobile> getRefinementGroups() {
			return browseModel.getRefinementGroups(refinementGroupType);
		}

		public BrowseModel getBrowseModel() {
			return browseModel;
		}
	}
}
