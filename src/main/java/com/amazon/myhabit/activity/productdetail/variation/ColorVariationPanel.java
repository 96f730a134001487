/*
 * Builds the buttons for a color dimension. Each button is a fixed-height swatch whose background
 * is loaded from the variation's image URL, with the button itself as the load target. When there
 * is no image URL, it falls back to a text label drawn like a size button. After that, the button
 * is disabled unless some product variation's first index equals the button's position.
 */
package com.amazon.myhabit.activity.productdetail.variation;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.entities.ProductVariationsDetails;
import com.amazon.myhabit.entities.Variation;
import com.amazon.myhabit.entities.VariationType;
import com.amazon.myhabit.image.QuarterdeckImage;

import java.util.List;

public class ColorVariationPanel extends VariationPanelBase {

    private static final int COLOR_BUTTON_HEIGHT = 44;

    public ColorVariationPanel(VariationType varTypeObj, BaseActivity context, LinearLayout containerlayout, VariationController vFactory, int dimensionPostion, List<ProductVariationsDetails> productVariationsDetailsList) {
        super(varTypeObj, context, containerlayout, vFactory, dimensionPostion, productVariationsDetailsList);
    }

    @Override
    public void createIndividualVariationButton(Variation variationDim,VariationButton variationButton){
        this.deviceDisplayDensity = ApplicationEx.getDeviceDisplayDensity();
        String imageUrl= variationDim.getImageUrl();
        variationButton.setSizeButton(false);
        // The spinner is switched on before the load starts. When an image URL exists, the
        // button's own load callbacks switch it off again.
        variationButton.setLoading(true);
        // The height is given in dp and scaled to pixels, so on a density 2.0 screen it becomes 44
        // × 2.0 = 88 px.
        variationButton.setHeight((int) (COLOR_BUTTON_HEIGHT * ApplicationEx.getDeviceDisplayDensity()));
        variationButton.setContentDescription(variationDim.getAltText());
        if (!TextUtils.isEmpty(imageUrl)) {
            QuarterdeckImage.with(context)
                    .load(imageUrl)
                    .into(variationButton);
        } else {
            // Without an image, the button is treated as a size button so that its own onDraw
            // paints the display text. Loading stops at once because nothing will arrive to clear
            // it.
            variationButton.setText(variationDim.getDisplayText());
            variationButton.setSizeButton(true);
            variationButton.setLoading(false);
        }
        // Only index 0 of each product's indices is compared, so color is taken to be the first
        // dimension. For example, position 2 with products [[0,1],[2,0]] returns early and stays
        // enabled.
        for (int i = 0; i < productVariationsDetailsList.size(); i++) {
            if (variationDim.getPosition() == productVariationsDetailsList.get(i).getVariationIndices().get(0)) {
                return;
            }
        }
        // Reached only when no product variation uses this color.
        variationButton.setEnabled(false);
    }

}
