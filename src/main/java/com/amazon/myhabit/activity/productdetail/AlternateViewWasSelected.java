/*
 * An immutable activity event that carries the gallery item just selected in the product detail
 * pager and the item selected before it. Both are fixed at construction and are only read
 * afterwards through the getters.
 */
package com.amazon.myhabit.activity.productdetail;

import com.amazon.myhabit.activity.events.ActivityEventDefaultImplementation;
import com.amazon.myhabit.entities.ProductGalleryItem;

public final class AlternateViewWasSelected extends ActivityEventDefaultImplementation<ProductDetailActivity> {
    private final ProductGalleryItem selectedItem;
    private final ProductGalleryItem previouslySelectedItem;

    /**
     * Either item may be an image or a video; the activity is passed on to the default event base.
     */
    public AlternateViewWasSelected(final ProductDetailActivity pActivity, final ProductGalleryItem selectedItem, final ProductGalleryItem previouslySelectedItem) {
        super(pActivity);
        this.selectedItem = selectedItem;
        this.previouslySelectedItem = previouslySelectedItem;
    }

    /**
     * The item which was previously selected before this event. 
     */
    public ProductGalleryItem getPreviouslySelectedItem() {
        return previouslySelectedItem;
    }
    
    /**
     * The item which has been selected.
     */
    public ProductGalleryItem getSelectedItem() {
        return selectedItem;
    }
}
