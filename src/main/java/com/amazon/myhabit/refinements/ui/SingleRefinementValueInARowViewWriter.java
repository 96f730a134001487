/*
 * Binds a SingleRefinementValueInARow model to a row view that shows one refinement value.
 * createNewView finds the name TextView and stores its starting left padding in a Holder, and
 * updateView then sets the text, the indent, the drawable states and the click handler. Because
 * the base padding is stored once, rebinding a reused row recomputes the indent instead of adding
 * to it. Clicks only call the Listener, with the inverse of the value's current selection; the
 * writer changes no model state itself.
 */
package com.amazon.myhabit.refinements.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.ui.FrameLayoutWithExtraStates;
import com.amazon.myhabit.ui.ViewWriterWithHolder;
import com.amazon.quarterdeck.R;

public final class SingleRefinementValueInARowViewWriter 
                   extends ViewWriterWithHolder<RefinementGroupChildView, SingleRefinementValueInARowViewWriter.Holder> {

    private Context context;

    public SingleRefinementValueInARowViewWriter(Context context,
                                                 Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.subcategoryLeftPadding = context.getResources().getDimension(R.dimen.refinements__subcategory_left_padding);
    }
    
    private final Listener listener;
    
    /**
     * Extra indent in pixels for second-level values, read once from resources when the writer is
     * built.
     */
    private float subcategoryLeftPadding;
    
    public static interface Listener {
        public void onRefinementSelectionChanged(RefinementValue value, boolean selected);
    }
    
    public static final class Holder {
        
        public Holder(FrameLayoutWithExtraStates container,
                      TextView valueName,
                      int valueNameOriginalPadding) {
            this.container = container;
            this.valueName = valueName;
            this.valueNameOriginalLeftPadding = valueNameOriginalPadding;
        }

        public final FrameLayoutWithExtraStates container;
        
        public final TextView valueName;
        
        /**
         * Left padding from the inflated layout, before any indent was applied; updateView always
         * starts from this value.
         */
        public final int valueNameOriginalLeftPadding;
        
    }

    
    @Override
    public int getLayoutResourceId() {
        return R.layout.refinements__value_as_row;
    }

    @Override
    public Holder createNewView(View view, ViewGroup parent) {
        TextView valueName = (TextView) view.findViewById(R.id.value_name);
        // The root view must be a FrameLayoutWithExtraStates, or the cast throws.
        return new Holder((FrameLayoutWithExtraStates)view, valueName, valueName.getPaddingLeft());
    }

    @Override
    public void updateView(Holder holder, RefinementGroupChildView model, ViewGroup parent) {
        
        final TextView valueName = holder.valueName;
        FrameLayoutWithExtraStates container = holder.container;
        
        // Only SingleRefinementValueInARow models can be bound here; any other model type throws
        // ClassCastException.
        final RefinementValue value = ((SingleRefinementValueInARow)model).value;
        final RefinementValue nextValue = ((SingleRefinementValueInARow)model).nextValue;
        boolean hasChildren = value.hasChildren();
        String name = value.getDisplayName();
        boolean isCategory = value.getRefinement().isCategory();
        
        float extraPadding = (value instanceof TopLevelRefinementValue.SecondLevelRefinementValue) ? subcategoryLeftPadding : 0;
        // The sum is truncated, not rounded: with a base padding of 16 and an extra padding of
        // 12.5, the result is 28.
        int paddingLeft = (int)(holder.valueNameOriginalLeftPadding + extraPadding);
        valueName.setPadding(paddingLeft,
                             valueName.getPaddingTop(), 
                             valueName.getPaddingRight(), 
                             valueName.getPaddingBottom());
        valueName.setText(name);
        
        container.setSelected(value.isSelected());
        container.extraStates.set(R.attr.selected, value.isSelected());
        container.extraStates.set(R.attr.next_is_selected, nextValue != null && nextValue.isSelected());
        // With categories, the next value having children means it opens a new group, so this
        // value closes the current one.
        container.extraStates.set(R.attr.last_of_group, !isCategory || nextValue == null || nextValue.hasChildren()); //last value of a group or last value with no group
        container.extraStates.set(android.R.attr.state_last, nextValue == null); //last value of the whole list
        
        valueName.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onRefinementSelectionChanged(value, !value.isSelected());
            }
        });
    }
    
    
}
