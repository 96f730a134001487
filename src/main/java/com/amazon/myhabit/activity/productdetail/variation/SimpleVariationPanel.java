/*
 * Panel used by the controller for any dimension not named color_name. It overrides nothing, so
 * all of its behavior comes from VariationPanelBase.
 */
package com.amazon.myhabit.activity.productdetail.variation;

import android.widget.LinearLayout;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.entities.ProductVariationsDetails;
import com.amazon.myhabit.entities.VariationType;

import java.util.List;

public class SimpleVariationPanel extends VariationPanelBase {

	public SimpleVariationPanel(VariationType varTypeObj, BaseActivity context, LinearLayout containerlayout, VariationController vFactory, int dimensionPostion, List<ProductVariationsDetails> productVariationsDetailsList) {
		super(varTypeObj, context, containerlayout, vFactory, dimensionPostion, productVariationsDetailsList);
	}
}
