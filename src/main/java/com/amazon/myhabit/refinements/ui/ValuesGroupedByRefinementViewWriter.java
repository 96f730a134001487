package com.amazon.myhabit.refinements.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.pojos.RefinementMobile;
import com.amazon.myhabit.ui.DefaultTypeBasedViewWriter;
import com.amazon.myhabit.ui.ExpandableListViewAdapterWithViewWriters;
import com.amazon.myhabit.ui.ShouldNotHappenViewWriter;
import com.amazon.myhabit.ui.TypeBasedViewWriter;
import com.amazon.myhabit.ui.ViewWriterWithHolder;
import com.amazon.quarterdeck.R;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Writes a {@link ValuesGroupedByRefinement} as a nested expandable list of refinements,
 * each of which shows its values when expanded.
 */
public class ValuesGroupedByRefinementViewWriter extends ViewWriterWithHolder<RefinementGroupChildView, ExpandableListViewAdapterWithViewWriters<RefinementMobile, RefinementGroupChildView>> {
    
    /**
     * This combines both child listener types so one object can serve the grid writer and the row
     * writer.
     */
    public static interface Listener extends RefinementValuesGridWriter.Listener, SingleRefinementValueInARowViewWriter.Listener {
        
    }
    
    /**
     * The context's activity. Needed to create the nested view writers.
     */
    private final BaseActivity activity;
    
    /**
     * The writer for the grid of refinements inside this context.
     */
    private final RefinementValuesGridWriter gridWriter;
    
    /**
     * Writes the values shown under each expanded refinement, chosen by their view type.
     */
    private final TypeBasedViewWriter<ChooseRefinementsActivityV2View.ChildViewType, RefinementGroupChildView> valuesViewWriter;
    
    /**
     * Object containing refinement values changes callback.
     * 
     * Will be notified by contained sub-viewwriters.
     */
    private final Listener listener;
    
    
    public ValuesGroupedByRefinementViewWriter(BaseActivity activity, Listener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        gridWriter = new RefinementValuesGridWriter(this.activity, this.listener);
        // NestedAccordion maps to a ShouldNotHappenViewWriter, so nesting is only one level deep.
        valuesViewWriter = new DefaultTypeBasedViewWriter<ChooseRefinementsActivityV2View.ChildViewType, RefinementGroupChildView>(
                                                                        ChooseRefinementsActivityV2View.ChildViewType.OneValuePerRow,
                                                                        new SingleRefinementValueInARowViewWriter(this.activity, this.listener),
                                                                        ChooseRefinementsActivityV2View.ChildViewType.RefinementValuesGrid,
                                                                        gridWriter,
                                                                        ChooseRefinementsActivityV2View.ChildViewType.NestedAccordion,
                                                                        new ShouldNotHappenViewWriter(this.activity)) {
    
            @Override
            public ChooseRefinementsActivityV2View.ChildViewType getViewType(RefinementGroupChildView model) {
                return model.getViewType();
            }
        };
    }
    

    @Override
    public int getLayoutResourceId() {
        return R.layout.controls__nested_expandable_list_view;
    }


    @Override
    public ExpandableListViewAdapterWithViewWriters<RefinementMobile, RefinementGroupChildView> createNewView(
                    View view,
                    ViewGroup parent) {
        
        //make sure the root view for this kind of group is an actual expandable list view
        if (!(view instanceof ExpandableListView) ) {
            // The adapter needs an ExpandableListView, so a layout whose root is another view type
            // fails here, before the adapter is built.
            throw new InvalidParameterException("expandableListView should be an instance of ExpandableListView");
        }
        
        return new ExpandableListViewAdapterWithViewWriters<RefinementMobile, RefinementGroupChildView>(
                                                                        (ExpandableListView)view,
                                                                        new RefinementGroupWhenUnselectedViewWriter(activity, true, gridWriter).toTypeBasedViewWriter(), 
                                                                        valuesViewWriter) {
            
            /**
             * Children of a refinement group are built from its values.
             */
            @Override
            protected List<? extends RefinementGroupChildView> getChildren(RefinementMobile refinementMobile) {
                // The shared gridWriter is passed in so child building uses its current available
                // width.
                return ChooseRefinementsActivityV2View.getChildren(gridWriter, refinementMobile.getValues());
            }

            @Override
            protected boolean compareGroups(RefinementMobile firstGroup,
                                            RefinementMobile secondGroup) {
                return firstGroup.equals(secondGroup);
            }
        };
    }

    @Override
    public void updateView(ExpandableListViewAdapterWithViewWriters<RefinementMobile, RefinementGroupChildView> expandableListView, RefinementGroupChildView model, ViewGroup parent) {
        List<RefinementMobile> refinements = ((ValuesGroupedByRefinement)model).refinements;
        
        // An empty adapter before setGroups marks the first fill. The auto-expand below runs only
        // then, so later updates keep the user's expansion state.
        boolean initializingExpandableListView = expandableListView.getGroupCount() == 0;
        expandableListView.setGroups(refinements);
        
        if (initializingExpandableListView) {
            
            //expand the first accordion element with a value selected.
            //only the first one.
            int index = 0;
            for (RefinementMobile refinement : refinements) {
                if (refinement.isAnyValueCurrentlySelected()) {
                    //use the expandableListView, if possible, as source of available width
                    //use parent while the list has not been laid out yet
                    ViewGroup listView = expandableListView.getView();
                    // A width of 0 means the list has not been laid out yet.
                    boolean hasPreviousSiblings = listView.getWidth() != 0;
                    ViewGroup source = hasPreviousSiblings ? listView : parent;
                    // The grid width must be known before expandGroup, because expanding builds
                    // the grids and calculateMaximumButtonsPerRowCount relies on it.
                    gridWriter.calculateAvailableWidthFromSampleParent(source);
                    expandableListView.expandGroup(index);
                    // Only the first refinement with a selected value is expanded.
                    break;
                }
                index++;
            }
        }
    }
    
    /**
     * Delegate obtaining an estimation of the real width available for rendering refinements grids.
     * @param parent Parent in which the real refinements grids will be rendered.
     */
    public void calculateAvailableWidthFromSampleParent(ViewGroup parent) {
        gridWriter.calculateAvailableWidthFromSampleParent(parent);
    }
    
}
