package com.amazon.myhabit.refinements.ui;

import com.amazon.myhabit.pojos.RefinementMobile;

import java.util.List;

/**
 * A simple model representing a most complex structure of refinement values.
 * 
 * It will have a level-1 refinement group as an expandable list item, and expanding it will show level-2 values in a grid view.
 */
public final class ValuesGroupedByRefinement extends RefinementGroupChildView {

    
    /**
     * List of the children refinements, which will be children of the grouping one.
     */
    public final List<RefinementMobile> refinements;

    
    /**
     * Create new model from a list of children refinements.
     */
    public ValuesGroupedByRefinement(List<RefinementMobile> refinements) {
        // The list is stored as given, not copied.
        super();
        this.refinements = refinements;
    }

    
    @Override
    public ChooseRefinementsActivityV2View.ChildViewType getViewType() {
        return ChooseRefinementsActivityV2View.ChildViewType.NestedAccordion;
    }
    
}
