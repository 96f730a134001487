/*
 * Counterpart event for leaving the alternate images view, likewise passing its product detail
 * activity target to the default base.
 */
package com.amazon.myhabit.activity.productdetail;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;

/**
 * Event for leaving the alternate images view.
 */
public final class ExitedTheAlternateImagesView extends ActivityEventDefaultImplementation<ProductDetailActivity> {

    public ExitedTheAlternateImagesView(ProductDetailActivity target) {
        super(target);
    }

}
