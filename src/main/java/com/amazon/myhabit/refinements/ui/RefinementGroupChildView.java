/*
 * Base type for an accordion group's child rows; getViewType picks the writer that draws each one.
 */
package com.amazon.myhabit.refinements.ui;

public abstract class RefinementGroupChildView {
	public abstract ChooseRefinementsActivityV2View.ChildViewType getViewType();
}
