package com.amazon.myhabit.refinements.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.android.ui.Views;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.pojos.RefinementValue;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;
import com.amazon.myhabit.ui.ButtonMeasurer;
import com.amazon.myhabit.ui.ButtonWithExtraStates;
import com.amazon.myhabit.ui.LinearLayoutWithExtraStates;
import com.amazon.myhabit.ui.ViewWriterWithViewById;
import com.amazon.quarterdeck.R;

import java.util.List;

/**
 * An object that will populate a {@link LinearLayout} with LinearLayouts and buttons to display
 * the values inside a {@link RefinementValuesGrid}.
 */
public class RefinementValuesGridWriter extends ViewWriterWithViewById<RefinementGroupChildView, LinearLayoutWithExtraStates> {
    
    /**
     * A listener of changes in the selection state of displayed values.
     */
    public static interface Listener {
        
        /**
         * Called when selection state of a value is changed.
         * @param value The value whose selection state changed.
         * @param selected The new selection state (true means selected). 
         */
        public void onRefinementSelectionChanged(RefinementValue value, boolean selected);
    }
    
    /**
     * Activity containing the {@link RefinementValuesGridWriter}. Needed to inflate the rows layouts.
     */
    private final BaseActivity activity;

    /**
     * To be called on refinement selection changes.
     */
    private final Listener listener;
    
    /**
     * Space available for a refinement values vertical grid.
     * 
     * Buttons will be arrange inside this width while leaving as little space unused as possible.
     */
    private int availableWidth;
    
    /**
     * Whether {@link #availableWidth} has been computed from a real parent view.
     */
    private boolean isAvailableWidthInitialized = false;

    /**
     * Snapshot of the width of the parent view used to calculate the available width for the grid. 
     */
    private int parentWidthSnapshot;
    

    
    public RefinementValuesGridWriter(BaseActivity activity, Listener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        
        //maximum available width is the full screen width (availableWidth can be reduced later, when we get a reference to the real available space) 
        this.availableWidth = getScreenWidth();
    }


    @Override
    public void updateView(LinearLayoutWithExtraStates grid, RefinementGroupChildView model, ViewGroup parent) {
        // The model is cast without a check, so this writer must only receive RefinementValuesGrid
        // models; any other subtype throws ClassCastException.
        List<TopLevelRefinementValue> values = ((RefinementValuesGrid)model).values;
        
        // Old rows are removed first because the grid view is reused and rows are appended below,
        // so skipping this would stack new rows under stale ones.
        grid.removeAllViews();
        int buttonsPerRow = calculateMaximumButtonsPerRowCount(values);
        // For example 7 values at 3 per row give (7 + 2) / 3 = 3 rows. buttonsPerRow is at least
        // 1, so the division is safe.
        int rowsCount = (values.size() + buttonsPerRow - 1) / buttonsPerRow; //integer ceiling of values.size() / buttonsPerRow
        createAllButtons(grid, values, buttonsPerRow, rowsCount);
    }


    /**
     * Every row gets exactly buttonsPerRow slots, so the last row may hold fewer real values than
     * slots.
     */
    private void createAllButtons(LinearLayout grid, List<TopLevelRefinementValue> values, int buttonsPerRow, int rowsCount) {
        int firstButtonOfRowIndex = 0;
        for (int rowIndex = 0; rowIndex < rowsCount; rowIndex ++) {
            // The end index may pass values.size() on the last row; createRowOfButtons fills those
            // slots with invisible placeholders.
            createRowOfButtons(grid, values, buttonsPerRow, firstButtonOfRowIndex, firstButtonOfRowIndex + buttonsPerRow);
            firstButtonOfRowIndex += buttonsPerRow;
        }
    }
    
    private void createRowOfButtons(LinearLayout grid, List<TopLevelRefinementValue> values, int buttonsPerRow, int firstButtonOfRowIndex, int lastButtonOfRowIndex) {
        LinearLayout rowView = createLayoutForRow(grid, buttonsPerRow);
        for (int buttonIndex = firstButtonOfRowIndex; buttonIndex < lastButtonOfRowIndex; buttonIndex++) {
            // Out-of-range indexes pass null, which becomes an invisible button that keeps the
            // remaining buttons at the same width as in full rows.
            createButtonInRow(buttonsPerRow, rowView, (values != null && buttonIndex >= 0 && buttonIndex < values.size()) ? values.get(buttonIndex) : null);
        }
    }


    private LinearLayout createLayoutForRow(LinearLayout grid, final int buttonsPerRow) {
        LinearLayout rowView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.refinements__values_grid_row, grid, false);
        // The weight sum equals the slot count, so each button sized by layout weight takes an
        // equal share of the row even when the row is partly empty.
        rowView.setWeightSum(buttonsPerRow);
        grid.addView(rowView);
        return rowView;
    }


    private void createButtonInRow(int buttonsPerRow, LinearLayout rowView, final TopLevelRefinementValue value) {
        ButtonWithExtraStates button = (ButtonWithExtraStates) activity.getLayoutInflater().inflate(getRefinementValueButtonLayoutId(), rowView, false);
        if (value != null) {
            button.setText(value.getDisplayName());
            // Both the custom extra state and the platform selected state are set, so drawables
            // keyed on either one reflect the value.
            button.extraStates.set(R.attr.selected, value.isSelected());
            button.setSelected(value.isSelected());
            button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only the requested new state is reported. The value itself is not toggled
                    // here, so the button keeps its look until the grid is rewritten.
                    listener.onRefinementSelectionChanged(value, !value.isSelected());
                }
            });
        }
        else {
            // INVISIBLE, unlike GONE, keeps the slot's space so the visible buttons keep their
            // widths.
            button.setVisibility(View.INVISIBLE);
        }
        
        rowView.addView(button);
    }

    private static int getRefinementValueButtonLayoutId() {
        return R.layout.refinements__value_button;
    }


    /**
     * Returns how many square cells of the widest button's longest side fit in availableWidth, and
     * is never below 1.
     */
    public int calculateMaximumButtonsPerRowCount(List<TopLevelRefinementValue> values) {
        int buttonsPerRow = 1;
        
        // The check is only reported, not enforced, so before initialization the screen width from
        // the constructor is used.
        if (!isAvailableWidthInitialized ) {
            ApplicationEx.getCurrent().shouldNotHappen("Tried to calculate a children strategy without a reliable availableWidth");
        }
        
        if (!values.isEmpty()) {
            
            // Every button gets the size of the widest label, so all cells are equal.
            ButtonMeasurer.Size sizeOfWidestValue = ButtonMeasurer.sizeOfWidestModel(values, activity, getRefinementValueButtonLayoutId());
            
            //This is not 100% right because maybe heights are not always the same.
            int longestSideLength = Math.max(sizeOfWidestValue.width, sizeOfWidestValue.height);
            // For example 1000 px available and a 180 px side give 5 per row. A side wider than
            // the space would give 0, so the result is clamped to 1.
            buttonsPerRow = Math.max(availableWidth / longestSideLength, 1);
        }
        else {
            // An empty list is reported and still returns 1, which gives zero rows in updateView.
            ApplicationEx.getCurrent().shouldNotHappen("Tried to calculateMaximumButtonsPerRowCount with an empty list of values");
        }
        
        return buttonsPerRow;
    }


    /**
     * Obtain an estimate of the real width available to the refinements grid.
     * @param parent Parent of the real refinements grid that will be rendered.
     */
    public void calculateAvailableWidthFromSampleParent(ViewGroup parent) {
        
        final int parentWidth = parent.getWidth();
        // Parent widths of 0 are skipped because the view is not laid out yet. The width is
        // recomputed only on first use or after the parent width changes.
        if (parentWidth > 0 && (!isAvailableWidthInitialized || parentWidthSnapshot != parentWidth)) {
            View view = activity.getLayoutInflater().inflate(getLayoutResourceId(), parent, false);
            // A throwaway grid is inflated against the parent so its padding and margins can be
            // subtracted from the parent's client width.
            LinearLayoutWithExtraStates grid = createNewView(view, parent);
            int newAvailableWidth = Views.getClientWidth(parent) 
                                    - Views.clientWidthConsumed(grid); 
    
            
            // A recompute after initialization means grids may already have been laid out with the
            // old width, so it is logged as a layout-change metric.
            if (isAvailableWidthInitialized) {
                String message = String.format("RefinementValuesGridWriter availableWidth had to be reinitialized."
                                                         + "available width: old(%s) new(%s)"
                                             + " parent snapshot width: old(%s) new(%s)" 
                                             + " screenWidth: %s orientation: %s",
                                               availableWidth, newAvailableWidth, 
                                               parentWidthSnapshot, parentWidth,
                                               getScreenWidth(), getOrientation());
                MetricLoggerFactory.getInstance().addMetric("I",
                                                            "Application",
                                                            MetricType.LayoutChangeError.name(),
                                                            "Message=" + message);            
            }
            
            availableWidth = newAvailableWidth;
        }
        
        // This runs even when the parent width is 0, which marks the width as initialized and
        // keeps the constructor's screen width until a positive width arrives.
        parentWidthSnapshot = parentWidth;
        isAvailableWidthInitialized = true;
    }
    

    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.refinements__values_grid;
    }

    @Override
    protected int getViewId() {
        return R.id.grid;
    }

    public int getAvailableWidth() {
        return availableWidth;
    }
    
}
