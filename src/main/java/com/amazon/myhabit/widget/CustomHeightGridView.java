/*
 * Measures a grid at its full content height instead of the height its parent offers.
 */
package com.amazon.myhabit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a list row: it does not scroll by itself, so it measures tall enough to show all
 * its items.
 */
public class CustomHeightGridView extends GridView {

    public CustomHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top two bits hold the mode,
        // so AT_MOST gives the grid an effectively unbounded height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
