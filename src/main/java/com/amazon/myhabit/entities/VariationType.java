/*
 * Groups a list of Variation options under a variation name and a display text, with a flag that
 * marks the options as visual.
 */
package com.amazon.myhabit.entities;

import com.amazon.myhabit.print.CollectionPrinter;

import java.util.List;

public class VariationType {

    private String displayText;
    private String variationName;
    private List<Variation> variationList;
    private boolean isVisual;

    public String getDisplayText() {
        return displayText;
    }

    public String getVariationName() {
        return variationName;
    }

    public List<Variation> getVariationList() {
        return variationList;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setVariationName(String variationName) {
        this.variationName = variationName;
    }

    public void setVariationList(List<Variation> variationList) {
        this.variationList = variationList;
    }

    public boolean isVisual() {
        return isVisual;
    }

    public void setVisual(boolean isVisual) {
        this.isVisual = isVisual;
    }

    @Override
    public String toString() {
        // Prints the variation name, a colon and a space, then the list as rendered by
        // CollectionPrinter.printCommaSeparated. displayText and the visual flag are not shown,
        // and a null name prints as "null".
        return String.format("%s: %s", variationName, CollectionPrinter.printCommaSeparated(variationList));
    }
}
