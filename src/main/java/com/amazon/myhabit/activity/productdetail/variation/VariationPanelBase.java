package com.amazon.myhabit.activity.productdetail.variation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.productdetail.SizeChartActivity;
import com.amazon.myhabit.activity.productdetail.SizeChartGL;
import com.amazon.myhabit.entities.ProductVariationsDetails;
import com.amazon.myhabit.entities.Variation;
import com.amazon.myhabit.entities.VariationType;
import com.amazon.myhabit.entities.gateway.cAsin;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.List;

public class VariationPanelBase {
    private static final String WIDGET_TYPE_SPINNER = "Spinner";
    private static final String WIDGET_TYPE_BUTTON = "ButtonGrid";

    private static final int VARIATION_LABEL_WIDTH = 39;
    
    private static final int BUTTON_MARGIN = 7;
    private static final int VARIATION_BUTTON_ROW_HEIGHT = 48; // in Dp
    private static final int VARIATION_BUTTON_MINWIDTH = 48; // in DP
    /** If we have more than this number of button rows, use spinner */
    private static final int GRID_BUTTONS_THRESHOLD = 3;
    
    private static final int COLOR_VARIATION_BUTTON_HEIGHT = 48; // in Dp
    private static final int COLOR_VARIATION_BUTTON_MINWIDTH = 48; // in DP
    
    // Estimated width of the size chart link.
    private static final int SIZECHART_WIDTH = 143;
    
    private static final int SIZECHART_LINK_MARGINTOP = 7;
    private static final int SIZECHART_LINK_MARGINLEFT = 15;
    private static final int MINIMUM_BUTTONS_SIZE = 48;
    
    private static final int SPINNER_HEIGHT = 48; // in Dp

    protected BaseActivity context;
    protected float deviceDisplayDensity;
    VariationController variationController;
    protected List<ProductVariationsDetails> productVariationsDetailsList;
    int variationTypePos;
    protected LinearLayout variationWidgetHolder;
    protected LinearLayout dimensionView;
    LinearLayout containerVariationLayout;
    TextView dimensionLabel;
    VariationType variation;

    String sizeChartDept;
    SizeChartGL sizeChartGL;
    // Widget type - List box or variation buttons
    String widgetType;
    int variationButtonWidth;
    
    /**
     * Label showing the display value of the currently selected variation;
     * updated through updateSelectedDimensionLabel().
     */
    TextView selectedVariationLabel;
    
    protected Spinner spinner;
    protected ArrayAdapter<String> spinnerAdapter;

    // UNSELECTED means no variation has been selected yet. Valid values are 0 - n
    int selectedVariationIndex = VariationController.UNSELECTED;

    List<VariationButton> variationButtons = new ArrayList<VariationButton>();

    int layoutId;
    
    public VariationPanelBase(VariationType variationType, BaseActivity productDetailActivity, LinearLayout layout,
            VariationController aVariationController, int variationTypePosition,
            List<ProductVariationsDetails> aProductVariationsDetailList) {
        variation = variationType;
        context = productDetailActivity;
        containerVariationLayout = layout;
        variationController = aVariationController;
        variationTypePos = variationTypePosition;
        productVariationsDetailsList = aProductVariationsDetailList;
    }
    
    public static float getDefaultFontSize(Context context) {
        return (context.getResources().getDimension(R.dimen.detail_page_variation_text));
    }
    
    /**
     * intialise the variation dimension by creating corresponding
     * listbox/buttongroup
     */
    public void initializeView() {

        List<Variation> variationList = variation.getVariationList();

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dimensionView = (LinearLayout) mInflater.inflate(R.layout.variation_panel_layout, null);
        dimensionLabel = (TextView) dimensionView.findViewById(R.id.variationName);
        setLabelToPleaseSelect();
        
        selectedVariationLabel = (TextView) dimensionView.findViewById(R.id.selectedVariationLabel);        
        selectedVariationLabel.setText("");
        
        variationWidgetHolder = (LinearLayout) dimensionView.findViewById(R.id.variationWidgetHolder);
        deviceDisplayDensity = ApplicationEx.getDeviceDisplayDensity();
        List<String> dimensionDisplayTextList = new ArrayList<String>();
        
        // The widest display text sets the width of every non-color button, so all buttons in the
        // panel share one width.
        for(int j=0; j< variationList.size(); j++) dimensionDisplayTextList.add(variationList.get(j).getDisplayText());
        variationButtonWidth = calculateMaxTextWidth(dimensionDisplayTextList, Typeface.DEFAULT, (int)getDefaultFontSize(context));
        // Add some padding
        variationButtonWidth += 30 * deviceDisplayDensity;         

        // The prompt is inserted only after the width is measured, so it never widens the buttons.
        // This list then becomes the spinner data, with the prompt at index 0.
        dimensionDisplayTextList.add(0, getDefaultSpinnerSelectionText());

        // Loop through all variations in this dimension and displays them in
        // buttongroup/listbox
        for (int j = 0; j < variationList.size(); j++) {
            final Variation dimension = variationList.get(j);
            
            final VariationButton dimensionButton = new VariationButton(context);
            dimensionButton.setGravity(Gravity.CENTER);
            dimensionButton.setBackgroundResource(R.drawable.button_secondary_selector);
                                
            this.createIndividualVariationButton(dimension, dimensionButton);

            dimensionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VariationButton variationButton = (VariationButton) v;

                    // A click on a button that is already checked does not toggle it off. It only
                    // notifies the controller again.
                    if (!variationButton.isChecked()) {
                        // Un-check if a corresponding button was checked previously.
                        if (selectedVariationIndex > VariationController.UNSELECTED) {
                            variationButtons.get(selectedVariationIndex).setUnSelected();
                        }

                        // The controller gets the Variation's own position, not the loop index j.
                        // Because variationButtons is looked up by selectedVariationIndex, the two
                        // are expected to match.
                        selectedVariationIndex = dimension.getPosition();

                        // Check if selected
                        variationButton.toggleState();
                    }
                    if (variationButton.isChecked()) {
                        //Add a wrapper function to notify the variation Controller that one dimension has changed.
                        //Internally it takes care of delayed updates of dependent dimensions etc
                        variationController.updateDimensionAndNotify(variationTypePos, dimension.getPosition());
                        
                        // Change the image when the color is changed.
                        if (variation.getVariationName().equalsIgnoreCase("color_name")) {
                            variationController.onColorChange(dimension.getPosition(), dimension.getDisplayText());
                        }
                    }
                }
            });

            
            // This makes sure that if a color variation does not have any image,
            // it still gets some minimum space on the screen
            if (variation.getVariationName().equalsIgnoreCase("color_name")) {

                // createIndividualVariationButton marks every button as a size button here; a
                // subclass can override it for image buttons. Text color buttons get the full text
                // width, and image buttons are held to the fixed 48dp.
                if (dimensionButton.isSizeButton()) {
                    dimensionButton.setHeight((int) (COLOR_VARIATION_BUTTON_HEIGHT * deviceDisplayDensity));
                    dimensionButton.setWidth(this.variationButtonWidth);
                } else {                    
                    dimensionButton.setMaxWidth((int) (COLOR_VARIATION_BUTTON_MINWIDTH * deviceDisplayDensity));
                    dimensionButton.setWidth((int) (COLOR_VARIATION_BUTTON_MINWIDTH * deviceDisplayDensity));
                }
            }
            
            // Default button text color
            dimensionButton.setTextColor(Color.BLACK);

            // The id is the index in variationButtons, and button i must correspond to
            // variationList.get(i).
            dimensionButton.setId(j);
            dimensionButton.setPadding((int) (5 * deviceDisplayDensity), (int) (5 * deviceDisplayDensity),
                    (int) (5 * deviceDisplayDensity), (int) (5 * deviceDisplayDensity));

            variationButtons.add(dimensionButton);

        }
        
        // Add Buttons to rows
        List<LinearLayout> variationButtonRows = createVariationButtonLayouts();
        
        // Use the spinner only if the buttons need more rows than the threshold
        if (variationButtonRows.size() <= getGridButtonsThreshold()) {
            widgetType = WIDGET_TYPE_BUTTON;
                     
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // BUTTON_MARGIN is applied as raw pixels, not dp.
            lp.setMargins(0, BUTTON_MARGIN, 0, BUTTON_MARGIN);
            
            for (LinearLayout row : variationButtonRows)
            {
                variationWidgetHolder.addView(row, lp);
            }            
        }
         else {
             // The buttons built above are still kept in variationButtons in spinner mode, even
             // though they are never added to the view.
             MetricLoggerFactory.getInstance().addCounter("dpVariationSpinner", 1);
             widgetType = WIDGET_TYPE_SPINNER;
             
             LinearLayout linearLayoutRow = new LinearLayout(context);
             linearLayoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
             linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);

             spinner = new Spinner(context);
             spinnerAdapter = new ArrayAdapter<String>(context, R.layout.product_detail__spinner_entry_view, dimensionDisplayTextList);
             Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
             // The minimum width is a quarter of the raw display width in pixels.
             spinner.setMinimumWidth(display.getWidth() / 4);
             spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             spinner.setAdapter(spinnerAdapter);
             spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
             LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             linearLayoutRow.addView(spinner, lp);

             variationWidgetHolder.addView(linearLayoutRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                     (int) (SPINNER_HEIGHT * ApplicationEx.getDeviceDisplayDensity())));
             // sizeChartDept must be set before initializeView for the size chart link to appear
             // in either layout.
             if (sizeChartDept != null) {
                 linearLayoutRow = new LinearLayout(context);
                 linearLayoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                 linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                 TextView sizechartView = getSizeChartView();
                 
                 LinearLayout.LayoutParams sizeChartlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                 sizeChartlp.setMargins(SIZECHART_LINK_MARGINLEFT, SIZECHART_LINK_MARGINTOP, 0, 0);
                 linearLayoutRow.addView(sizechartView, sizeChartlp);
                 variationWidgetHolder.addView(linearLayoutRow);                 
             }
         }
        // add the wrapLayout to appropriate container
        containerVariationLayout.addView(dimensionView);

    }
        
    /**
     * The threshold for the number of button rows, before a spinner is used. By default, if
     * the buttons need more than 3 rows a spinner is used.
     */
    public int getGridButtonsThreshold() {
        return GRID_BUTTONS_THRESHOLD;
    }
    
    private void setLabelToPleaseSelect() {
        String pleaseSelectADimension = StringUtil
                .getDisplayString(R.string.please_select_a_variation);
        // The localized string must contain one format slot for the dimension name.
        pleaseSelectADimension = String.format(pleaseSelectADimension, variation.getDisplayText());
        dimensionLabel.setText(pleaseSelectADimension + ":");
    }
    
    public String getDefaultSpinnerSelectionText() {
        // This throws if the dimension's display text is empty. It turns "size" into "Size:".
        return Character.toUpperCase(variation.getDisplayText().charAt(0)) + variation.getDisplayText().substring(1) + ":";
    }
    
    /**
     * Find longest string to calculate the width
     * @param texts
     * @param typeface
     * @param textSize
     */
    public int calculateMaxTextWidth(List<String> texts, Typeface typeface, int textSize) {
        int maxWidth = 0;
        for (String text : texts) {
            int calculatedWidth = calculateTextBound(text, typeface, textSize).width();
            if (calculatedWidth > maxWidth) maxWidth = calculatedWidth;
        }
        return maxWidth;
    }
    
    public Rect calculateTextBound(String text, Typeface typeface, int textSize) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // The bounds are the tight ink bounds of the glyphs, not the advance width, so leading and
        // trailing spaces may not be counted.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
                            
    
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selectedText = (String) parent.getAdapter().getItem(pos);
            List<Variation> variationList = variation.getVariationList();
            // Position 0 is the prompt entry added in initializeView and updateOtherDimensions, so
            // picking it clears this dimension. Any other row is matched back to a variation index
            // by display text, and the first variation with equal text wins.
            if (pos != 0) 
            {
                for (int j = 0; j < variationList.size(); j++) {
                    if (selectedText.equals(variationList.get(j).getDisplayText())) {
                        variationController.updateDimensionAndNotify(variationTypePos, j);
                        break;
                    }
                }
            }
            else
            {// Default selection.. "Size", "Color" etc appears
                variationController.updateDimensionAndNotify(variationTypePos, VariationController.UNSELECTED);
            }            
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * take all the variations from variationController and based on previous selections in DimensionControl and
     * this dimensionPanel variations, we disable non applicable ones.
     */
    public void updateOtherDimensions() {
        List<Integer> spinnerData = new ArrayList<Integer>();
        List<Integer> selectedDimensions = variationController.getSelectedDimensions();
        int currentSelection = 0; // Default is "Color", "Size" entry.
        List<ProductVariationsDetails> productVariationsDetails = variationController.getProductVariationsDetails();
        int size = productVariationsDetails.size();
        for (int i = 0; i < size; i++) {
            ProductVariationsDetails productVariationsDetail = productVariationsDetails.get(i); 
            final String asinId = productVariationsDetail.getVariationAsinId();
            // A variation whose cAsin is blacklisted (flag 1) is left out, so its value is never
            // offered. A variation with no cAsin entry is still considered.
            if (ApplicationEx.getCasinsMap().get(asinId) != null) {
              final cAsin cAsinItem = ApplicationEx.getCasinsMap().get(asinId);
              if (cAsinItem.getBlackListed() == 1) {
                  continue; //The casin fails the blacklist criteria, lets not check this
              }
            }
            List<Integer> indices = productVariationsDetail.getVariationIndices();
            boolean matchFound = true;
            for (int j = 0; j < indices.size(); j++) {
                if ((j == variationTypePos)) // we are ONLY interested in differences between selected one(or the default one) or the present one.
                    continue;
                if ((selectedDimensions.get(j) == VariationController.UNSELECTED) // This is dimension which is not selected by user. So lets use this to 
                        || (selectedDimensions.get(j).equals(indices.get(j)))) {    // display only valid ones in this unselected one
                    continue;
                }
                matchFound = false;
                break;
            }
            if (matchFound) {
                int value = indices.get(variationTypePos);
                // Each entry is this dimension's index within a variation whose other selected
                // dimensions all agree with the current selection. Unselected dimensions and this
                // panel's own position are ignored, and each index is kept only once.
                if (!spinnerData.contains(value)) spinnerData.add(value);
                // currentSelection is set to the entry's list position plus one, because
                // the spinner's entry 0 is the "Size:"/"Color:" prompt. For example, a full match
                // found as the third kept entry selects spinner row 3.
                if (selectedDimensions.equals(indices)) currentSelection = spinnerData.indexOf(value) + 1;                
            }
        }        
        if (WIDGET_TYPE_SPINNER.equals(widgetType)) {
            // The adapter is rebuilt with the prompt at position 0, so spinner rows line up with
            // spinnerData shifted by one. setAdapter is called again so the spinner picks up the
            // new contents before setSelection.
            spinnerAdapter.clear();
            spinnerAdapter.add(getDefaultSpinnerSelectionText());
            for (int i=0; i<spinnerData.size(); i++) spinnerAdapter.add(variation.getVariationList().get(spinnerData.get(i)).getDisplayText());
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(currentSelection);
            spinnerAdapter.notifyDataSetChanged();
        } else {
            if (!variation.getVariationName().equalsIgnoreCase("color_name")) {                
                // Every button is disabled first and only matching indices are enabled again, so a
                // value with no matching variation stays disabled. Color buttons skip this and
                // always stay enabled.
                for (VariationButton button : variationButtons) button.setEnabled(false);                
                for (int i=0; i<spinnerData.size(); i++) variationButtons.get(spinnerData.get(i)).setEnabled(true);                                              
                // If the previously selected item is no longer present in the list, then unselect
                if (!selectedDimensions.get(variationTypePos).equals(VariationController.UNSELECTED)) {
                    final VariationButton lastSelectedButton 
                    = variationButtons.get(selectedDimensions.get(variationTypePos));
                    // A selection that no longer matches the other dimensions is cleared here, and
                    // the controller is told this dimension is UNSELECTED.
                    if (!lastSelectedButton.isEnabled()) {
                        lastSelectedButton.setUnSelected();
                        variationController.updateDimensionAndNotify(variationTypePos, VariationController.UNSELECTED);                                       
                    }
                }
            }
        }                 
    }

    /**
     * Select button on position checkedPosition. if checkPosition == -1, uncheck all buttons
     * 
     * @param checkedPosition
     */
    public void setCheckedAtPos(int checkedPosition) {

        // Un-check if a corresponding button was checked previously.
        if (selectedVariationIndex >= 0) variationButtons.get(selectedVariationIndex).setUnSelected();
        selectedVariationIndex = checkedPosition;
        if (checkedPosition >= 0) variationButtons.get(checkedPosition).setSelected();
        if (spinner != null && checkedPosition < 0)
            spinner.setSelection(0);
        else if (spinner != null) 
        {           
           // A negative checkedPosition is handled above by selecting the prompt entry.
           if (variation.getVariationList().size() <= checkedPosition) 
           {
               ApplicationEx.getCurrent().shouldNotHappen("Invalid spinner checkPosition");
               return;
           }           
           Variation selectedValue = variation.getVariationList().get(checkedPosition);
           // The spinner row is found by display text, because after filtering the spinner rows no
           // longer line up with variation indices.
           int spinnerIndex = spinnerAdapter.getPosition(selectedValue.getDisplayText());
           if (spinnerIndex != -1) 
               spinner.setSelection(spinnerIndex);
           else 
           {
               ApplicationEx.getCurrent().shouldNotHappen("Unable to find spinner index for " + selectedValue.getDisplayText());
           }
        }
        // The controller is notified even when the spinner lookup failed and was only reported.
        variationController.updateDimensionAndNotify(variationTypePos, checkedPosition);
    }

    /**
     * This creates an individual button for the variation
     * 
     * @param size variation size
     */
    public void createIndividualVariationButton(Variation size, VariationButton variationButton) {
        variationButton.setText(size.getDisplayText());
        variationButton.setSizeButton(true);
    }
    
    /**
     * Create a stacked button layout. Buttons are added to the row maximizing the number which appear in each row.
     * If not, add a new row with remaining buttons and repeat the above process.
     */
    private List<LinearLayout> createVariationButtonLayouts() {
        
        final int displayWidth = Util.getDisplayWidth(context);
        int availableaVariationWidgetWidth;
        
        if (context.isTablet()) {
            // We take half of the available width, subtract the variation Option "Size" or "Color" or whatever 
            // and subtract 3 dp padding.
            availableaVariationWidgetWidth = (displayWidth/ 2) - (int) (VARIATION_LABEL_WIDTH * deviceDisplayDensity) - (int) (3 * deviceDisplayDensity);
        }
        else {
            availableaVariationWidgetWidth = displayWidth - (int) (VARIATION_LABEL_WIDTH * deviceDisplayDensity) - (int) (3 * deviceDisplayDensity);
        }
        List<LinearLayout> viewList = new ArrayList<LinearLayout>();
        
        // We adjust the button width.
        int calculatedButtonWidth;
        if (variation.getVariationName().equalsIgnoreCase("color_name")) {
            // Color buttons are laid out at a fixed 48dp square whatever their text width.
            calculatedButtonWidth = (int) (COLOR_VARIATION_BUTTON_HEIGHT * deviceDisplayDensity);
        } else {            
            // At least the minimum button width, more if the largest variation text requires more space
            calculatedButtonWidth = Math.max(this.variationButtonWidth, 
                    (int) (VARIATION_BUTTON_MINWIDTH * deviceDisplayDensity));            
        }
        // With no variations, an empty row list is returned. That passes the threshold check, so
        // an empty grid is used and no size chart link is added.
        if (variationButtons.size() > 0)
        {
            {
                LinearLayout linearLayoutRow = new LinearLayout(context);
                linearLayoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                viewList.add(linearLayoutRow);
                
                LinearLayout.LayoutParams lpForColorDimension = new LinearLayout.LayoutParams((int) (COLOR_VARIATION_BUTTON_MINWIDTH * deviceDisplayDensity), (int) (COLOR_VARIATION_BUTTON_HEIGHT * deviceDisplayDensity));
                lpForColorDimension.setMargins(0, 0, BUTTON_MARGIN, 0);
                LinearLayout.LayoutParams lpForNonColorDimension = new LinearLayout.LayoutParams(calculatedButtonWidth, (int) (VARIATION_BUTTON_ROW_HEIGHT * ApplicationEx.getDeviceDisplayDensity()));
                lpForNonColorDimension.setMargins(0, 0, BUTTON_MARGIN, 0);
                int widthSoFar = 0;
                for (VariationButton vb : variationButtons) {
                    // + 2 * BUTTON_MARGIN)  because of this change ie there will be BUTTON_MARGIN aesthetic, left and right of the button to be exact.
                    // but that happens when we add to this linearLayoutRow            
                    widthSoFar += (calculatedButtonWidth + (2 * BUTTON_MARGIN)); 
                            
                    // We put in the linearLayoutRow which has more than the widthThreshold into a new row
                    if (widthSoFar > availableaVariationWidgetWidth) {                        
                                     
                            linearLayoutRow = new LinearLayout(context);
                            linearLayoutRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                            viewList.add(linearLayoutRow);
                            // last addition is still not added.. hence a change for it to fit.
                            // This is the initial width.so its easy to add a BUTTON_MARGIN
                            widthSoFar = (calculatedButtonWidth + BUTTON_MARGIN);      
                    }
                    if (variation.getVariationName().equalsIgnoreCase("color_name"))                    
                        linearLayoutRow.addView(vb, lpForColorDimension);                    
                    else
                        linearLayoutRow.addView(vb, lpForNonColorDimension);
                }
                  if (sizeChartDept != null)
                  {
                      TextView sizechartView = getSizeChartView();                                 
                    
                      // Size chart button widths are depending on string resources. 
                      // So it can vary between languages.
                    
                    if (widthSoFar + SIZECHART_WIDTH >= availableaVariationWidgetWidth) {
                            linearLayoutRow = new LinearLayout(context);
                            linearLayoutRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                            viewList.add(linearLayoutRow);
                      }                                            
                    LinearLayout.LayoutParams sizeChartlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    sizeChartlp.setMargins(SIZECHART_LINK_MARGINLEFT, 0, 0, 0);
                    linearLayoutRow.addView(sizechartView, sizeChartlp);                           
                  }
            }
        }    
        return viewList;
    }
    
    private TextView getSizeChartView() {
        // We also include the size chart link if there is sizechart
        TextView sizechart = new TextView(context);
        sizechart.setTextColor(context.getResources().getColor(R.color.text_link));        
        sizechart.setText(StringUtil.getDisplayString(R.string.size_chart));
        sizechart.setTypeface(sizechart.getTypeface(), Typeface.BOLD);
        sizechart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        sizechart.setSingleLine(true);
        sizechart.setClickable(true);
        sizechart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SizeChartActivity.class);
                        // The chart activity receives the GL and department as set on this panel
                        // at click time, not when the link was built.
                        intent.putExtra(SizeChartActivity.GL_EXTRA, sizeChartGL);
                        intent.putExtra(SizeChartActivity.DEPT_EXTRA, sizeChartDept);
                        context.startActivity(intent);
                    }
            });
        return sizechart;
    }

    public List<VariationButton> getVariationButtons() {
        return variationButtons;
    }

    public void setVariationButtons( List<VariationButton> variationButtons) {
        this.variationButtons = variationButtons;
    }

    public SizeChartGL getSizeChartGL() {
        return sizeChartGL;
    }

    public void setSizeChartGL(SizeChartGL sizeChartGL) {
        this.sizeChartGL = sizeChartGL;
    }

    public String getSizeChartDept() {
        return sizeChartDept;
    }

    public void setSizeChartDept(String sizeChartDept) {
        this.sizeChartDept = sizeChartDept;
    }

    public void updateSelectedDimensionLabel(String selectedDisplayValue) {
        selectedVariationLabel.setText(selectedDisplayValue);
        // A null or empty value restores the "please select" prompt. Otherwise the label shows
        // just the capitalized dimension name, with the selected value shown in its own label.
        if ((selectedDisplayValue == null) || ("".equals(selectedDisplayValue))) 
        {
            setLabelToPleaseSelect();
        }
        else {
            String displayText = variation.getDisplayText(); 
            dimensionLabel.setText(Character.toUpperCase(displayText.charAt(0)) + displayText.substring(1) + ":");
        }
    }
}
