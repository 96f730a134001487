/*
 * Coordinates one selection panel per product variation dimension and keeps the chosen option
 * index for each dimension in dimensionSelectedPositionList, where -1 means not chosen. That list
 * runs parallel to dimensionsList and variationsList by dimension index. Panels report choices
 * through updateDimensionAndNotify, which refreshes labels and the other panels and notifies the
 * listener. Once every dimension has a choice, it looks up the matching product variation and
 * reports its asin. setProductVariationsDetails must come before initialize, because panels
 * receive the list when constructed. A listener must be set before any selection, because the
 * forwarding methods call it without a null check.
 */
package com.amazon.myhabit.activity.productdetail.variation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.activity.productdetail.SizeChartGL;
import com.amazon.myhabit.db.DataProvider;
import com.amazon.myhabit.entities.ProductVariationsDetails;
import com.amazon.myhabit.entities.Variation;
import com.amazon.myhabit.entities.VariationType;
import com.amazon.myhabit.entities.gateway.cAsin;

import java.util.ArrayList;
import java.util.List;

public class VariationController {
	
	public static final String VARIATION_COLOR_NAME = "color_name";
	public static final String VARIATION_SIZE_NAME = "size_name";
	/**
	 * Sentinel for a dimension with no choice. Positions at or below it are treated as cleared.
	 */
	public static final Integer UNSELECTED = -1;
	
	private BaseActivity mContext;
	private List<ProductVariationsDetails> productVariationsDetails;
	private List<VariationType> variationsList;
	private LinearLayout mainVariationLayout;
	private GetColorDimensionChangeEvent colorDimensionChangeEventListener;
	private String selectedSize;
	private List<VariationPanelBase> dimensionsList = new ArrayList<VariationPanelBase>();
	private List<Integer> dimensionSelectedPositionList = new ArrayList<Integer>();

	
	public VariationController(BaseActivity context, LinearLayout mainVariationLayout, String selectedSize){
		this.mContext = context;
		this.mainVariationLayout = mainVariationLayout;
		this. selectedSize = selectedSize;
		
	}
	
	public void setProductVariationsDetails(List<ProductVariationsDetails> productVariationsDetails){
		this.productVariationsDetails = productVariationsDetails;
	}
	
	public List<ProductVariationsDetails> getProductVariationsDetails(){
		return productVariationsDetails;
	}

	/**
	 * The first pass builds every panel and a -1 slot for it. The second pass applies default
	 * choices only once every panel and slot exists.
	 */
	public void initialize(List<VariationType> listofVariations,int selectedColorPos, SizeChartGL sizeChartGL, String sizeChartDept) {
		variationsList = listofVariations;
		for(int i=0; i<listofVariations.size(); i++){
			VariationType dimensionObj = listofVariations.get(i);
			dimensionSelectedPositionList.add(UNSELECTED);
			VariationPanelBase dimensionPanel;
			// Color is matched case-insensitively. A size chart is attached only to a size_name
			// dimension, and only when a chart is supplied.
			if(dimensionObj.getVariationName().equalsIgnoreCase(VARIATION_COLOR_NAME)) {
				dimensionPanel = new ColorVariationPanel(listofVariations.get(i), mContext, mainVariationLayout, this, i, productVariationsDetails);
			} else {
				dimensionPanel = new SimpleVariationPanel(listofVariations.get(i), mContext, mainVariationLayout, this, i, productVariationsDetails);
				if(dimensionObj.getVariationName().equalsIgnoreCase(VARIATION_SIZE_NAME) && sizeChartGL != null) {
					dimensionPanel.setSizeChartGL(sizeChartGL);
					dimensionPanel.setSizeChartDept(sizeChartDept);
				}
			}
			dimensionPanel.initializeView();
			dimensionsList.add(dimensionPanel);
		}
		
		for(int i=0; i<listofVariations.size(); i++){
			VariationType dimensionObj = listofVariations.get(i);
			int varListSize = dimensionObj.getVariationList().size();
			// A dimension with a single option is chosen automatically.
			if(varListSize == 1){
				dimensionsList.get(i).setCheckedAtPos(0);
			}
			// This comparison is case-sensitive, unlike the one used when building the panels. The
			// caller's selectedColorPos is applied as given.
			if(dimensionObj.getVariationName().equals(VARIATION_COLOR_NAME) && varListSize != -1){
				dimensionsList.get(i).setCheckedAtPos(selectedColorPos);
			}
			// The preselected size is matched case-insensitively against display text. The first
			// match wins, and no match leaves the dimension unchosen.
			if(!TextUtils.isEmpty(selectedSize) && dimensionObj.getVariationName().equalsIgnoreCase(VARIATION_SIZE_NAME) && varListSize != -1) {
				List<Variation> variationsList = dimensionObj.getVariationList();
				for (int position = 0; position < variationsList.size(); position++) {
					if (selectedSize.equalsIgnoreCase(variationsList.get(position).getDisplayText())) {
						dimensionsList.get(i).setCheckedAtPos(position);
						break;
					}
				}
			}
		}
	}

	/**
	 * Records the choice for one dimension. The chosen panel updates its label, and every other
	 * panel refreshes against the new choices.
	 */
	public void updateDimensionAndNotify(int dimension, int dimensionPosition)
	{
		dimensionSelectedPositionList.set(dimension, dimensionPosition);
		
		for(int i=0;i<dimensionsList.size();i++)
		{
			VariationPanelBase  dimensionPanel = dimensionsList.get(i);
			if ( i == dimension)
				{
					String label = "";
					// A position of -1 or lower gives an empty label instead of an option's
					// display text.
					if (dimensionSelectedPositionList.get(dimension) != UNSELECTED && dimensionPosition > UNSELECTED) {
						label = variationsList.get(dimension).getVariationList().get(dimensionPosition).getDisplayText();
					}
					dimensionPanel.updateSelectedDimensionLabel(label);
					
				}
			else
			{
				dimensionPanel.updateOtherDimensions();
			}
		}
		
		/* Notify the listener that the selection changed */
		
		onDimensionSelectionChange();
		
		// Once every dimension is selected, look up the matching buyable asin
		
		boolean allSelected = true;
		for(int position = 0, size = dimensionSelectedPositionList.size(); position < size; position++)
		{
			if(dimensionSelectedPositionList.get(position) == UNSELECTED)
			{
				allSelected = false;
				break;
			}
		}
		
		if(allSelected) {
			getBuyableAsinInfo();
		}
	}
	
	/**
	 * Checks panel i at the product's index i, so the indices must follow dimension order. An
	 * unknown asin throws IllegalArgumentException from the lookup.
	 */
	public void selectAsin(String asin) {
		ProductVariationsDetails pOfInterest = getProductVariationDetails(asin);
		List<Integer> indices = pOfInterest.getVariationIndices();
		if(indices != null){
			for(int position = 0; position < indices.size(); position++){
				dimensionsList.get(position).setCheckedAtPos(indices.get(position));
			}
		}
	}

	/**
	 * Linear search that returns the first product with an equal asin.
	 */
	ProductVariationsDetails getProductVariationDetails(String asin) {
		for(ProductVariationsDetails p : productVariationsDetails){
			if(p.getVariationAsinId().equals(asin)){
				return p;
			}
		}
		throw new IllegalArgumentException(String.format("There was no variation with asin: <%s>", asin));
	}
	
	/* Check the selected position of all dimension and if matches any of buyable asin list raise Callback*/
	public void getBuyableAsinInfo() {

		ProductVariationsDetails variationDetailObj;
		// Products are checked in list order, and blacklisted ones (getBlackListed() == 1) are
		// skipped. The listener hears only the first product whose indices all equal the chosen
		// positions; for example, choices [1,0] match indices [1,0].
		for(int i=0;i<productVariationsDetails.size();i++){
			variationDetailObj = productVariationsDetails.get(i);
			String variationAsin=variationDetailObj.getVariationAsinId();
			cAsin casin= ApplicationEx.getCasinsMap().get(variationAsin);
			if (casin != null && casin.getBlackListed() == 1) {
				continue;
			}
			List<Integer> variationIndices = variationDetailObj.getVariationIndices();
			boolean positionMatches = true;
			for(int j = 0; j < variationIndices.size(); j++){
				// Only as many dimensions as the product has indices are compared. equals is used
				// because both sides are Integer objects.
				if(!dimensionSelectedPositionList.get(j).equals(variationIndices.get(j))){
					positionMatches = false;
					break;
				}
			}
			if(positionMatches){
				onVariationSelected(variationAsin);
				break;
			}
		}
	}
	
	public List<Integer> getSelectedDimensions()
	{
		return dimensionSelectedPositionList;
	}
	
	/**
	 * This and the other forwarding methods throw NullPointerException if no listener has been
	 * set.
	 */
	public void onColorChange(int position,String colorVariation)
	{
		colorDimensionChangeEventListener.onColorChange(position, colorVariation);
	}
	
	public interface GetColorDimensionChangeEvent {
		void onColorChange(int position,String colorVariation);
		void onVariationSelected(String variationAsin);
		void onDimensionSelectionChange() ;
	}
	
	public void setColorDimensionChangeEventListener(GetColorDimensionChangeEvent listener)
	{
		this.colorDimensionChangeEventListener = listener;
	}
	
	public GetColorDimensionChangeEvent getColorDimensionChangeEventListener()
	{
		return this.colorDimensionChangeEventListener;
	}
	
	public void onVariationSelected(String variationAsin)
	{
		colorDimensionChangeEventListener.onVariationSelected(variationAsin);
	}
	
	public void onDimensionSelectionChange()
	{
		colorDimensionChangeEventListener.onDimensionSelectionChange();
	}
	
	/* Returns the display names of the unselected dimensions, comma separated */
	
	public String unSelectedDimensionName(){
		// With Color and Size unchosen, this builds "Color,Size," and the trailing comma is then
		// removed. It returns an empty string when everything is chosen.
		String unselectedDimension = "";
		for(int i=0; i<dimensionSelectedPositionList.size(); i++) {
			if(dimensionSelectedPositionList.get(i) == UNSELECTED) {
				unselectedDimension += (variationsList.get(i).getDisplayText() + ",");
			}
		}
		if(TextUtils.isEmpty(unselectedDimension)==false && unselectedDimension.length()>0)
		{
			unselectedDimension=unselectedDimension.substring(0,unselectedDimension.length()-1);
		}
		return unselectedDimension;
	}

	/**
	 * Returns 1 only when the first row, ordered by issoldout ascending, has teenageritemsoldout
	 * equal to "1". A null argument, no rows, or any other value gives 0.
	 */
	public int badgeStatusForCAsin(ContentResolver contentResolver, String teenagerCAsin, String mainProductPSI) {
		if (contentResolver == null || teenagerCAsin == null || mainProductPSI == null) {
			return 0;
		}

		int prodSoldOut = 0;

		// Quotes are doubled so the values cannot break out of the SQL string literals
		String CU_QUERY = "SELECT * FROM products WHERE teenagers like '%" + teenagerCAsin.replace("'", "''") + "%' AND privatesaleid = '" + mainProductPSI.replace("'", "''") + "' order by issoldout asc";
		Cursor cursor = contentResolver.query(DataProvider.CUSTOMQUERY, null, CU_QUERY, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String mainProdChildSoldOut = cursor.getString(cursor.getColumnIndex("teenageritemsoldout"));
			if (mainProdChildSoldOut != null && mainProdChildSoldOut.equals("1")) {
				prodSoldOut = 1;
			}
		}
		cursor.deactivate();
		cursor.close();
		return prodSoldOut;
	}

	/**
	 * Returns the live list, so changes made by callers affect later lookups by dimension index.
	 */
	public List<VariationPanelBase> getDimensionsList() {
		return dimensionsList;
	}

	public void setDimensionsList(List<VariationPanelBase> dimensionsList) {
		this.dimensionsList = dimensionsList;
	}
}
