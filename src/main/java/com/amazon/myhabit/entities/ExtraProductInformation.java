/*
 * Mutable holder for one product-details entry. The key can be set but is never read back here.
 * The value array is stored and returned as the same reference, so later changes to it show
 * through.
 */
package com.amazon.myhabit.entities;

/**
 * One entry of a product's "productDetails": a title shown as a link on the detail page and the
 * lines of text shown when it is opened.
 */
public class ExtraProductInformation {

    private String title;
    private String key;
    private String[] value;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(final String[] value) {
        this.value = value;
    }
}
