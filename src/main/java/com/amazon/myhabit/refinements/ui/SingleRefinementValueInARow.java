package com.amazon.myhabit.refinements.ui;

import com.amazon.myhabit.pojos.RefinementValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A Simple model holding a Refinement value and the value just after it in the parent list.
 * 
 * Used to represent a single refinement value in a row that should show selection indicator.
 *
 */
public final class SingleRefinementValueInARow extends RefinementGroupChildView {

    /**
     * Value represented by the model.
     */
    public final RefinementValue value;
    
    /**
     * Next value in the list containing value.
     * 
     * Null if value is the last of that list.
     */
    public final RefinementValue nextValue;

    
    /**
     * Neither field is checked; nextValue is null only for the last element.
     */
    public SingleRefinementValueInARow(RefinementValue value, RefinementValue nextValue) {
        super();
        this.value = value;
        this.nextValue = nextValue;
    }

    @Override
    public ChooseRefinementsActivityV2View.ChildViewType getViewType() {
        return ChooseRefinementsActivityV2View.ChildViewType.OneValuePerRow;
    }

    /**
     * Generate a list of SingleRefinementValueInARow, one from each element in a parameter list.
     */
    public static List<SingleRefinementValueInARow> fromAll(Collection<? extends RefinementValue> values) {
        List<SingleRefinementValueInARow> targetElements = new ArrayList<SingleRefinementValueInARow>();
        
        // For an empty input this returns an empty list, which avoids calling next() on an empty
        // iterator.
        if (!values.isEmpty()) {
            Iterator<? extends RefinementValue> iterator = values.iterator();
            RefinementValue element = iterator.next();
            while (iterator.hasNext()) {
                RefinementValue nextElement = iterator.next();
                // Each element is paired with its successor so the row can style itself from the
                // next value's selection state.
                targetElements.add(new SingleRefinementValueInARow(element, nextElement));
                element = nextElement;
            }
            
            // The final element always gets a null successor, so exactly one model per input value
            // is produced.
            targetElements.add(new SingleRefinementValueInARow(element, null));
        }
        
        return targetElements;
    }
    
}
