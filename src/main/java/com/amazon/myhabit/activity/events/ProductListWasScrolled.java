/*
 * Immutable activity event that carries the activity whose product list was scrolled and the page
 * index it reached; toString renders both.
 */
package com.amazon.myhabit.activity.events;

import android.app.Activity;

public final class ProductListWasScrolled implements ActivityEvent {
    private final Activity activity;
    private final int pageIndex;

    public ProductListWasScrolled(Activity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        // The int page index is formatted through %s as plain decimal, so index 3 reads "page #3".
        return String.format("Product list in %s was scrolled to page #%s", activity, pageIndex);
    }
}
