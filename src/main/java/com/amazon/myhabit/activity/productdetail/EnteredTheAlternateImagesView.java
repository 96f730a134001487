/*
 * Activity event marking entry into the alternate images view; it only hands its product detail
 * activity target to the default base implementation.
 */
package com.amazon.myhabit.activity.productdetail;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;

/**
 * Event for entering the alternate images view.
 */
public final class EnteredTheAlternateImagesView extends ActivityEventDefaultImplementation<ProductDetailActivity> {

    public EnteredTheAlternateImagesView(ProductDetailActivity target) {
        super(target);
    }

}
