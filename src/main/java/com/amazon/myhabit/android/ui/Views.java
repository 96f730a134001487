package com.amazon.myhabit.android.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

/**
 * Helper methods for working with Android UI views.
 */
public final class Views {

    /**
     * Represents the size (width x height) of a view.
     */
    public static final class Size {
        public final int width;
        public final int height;

        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Retrieves the measure spec value which has the UNSPECIFIED mode bits set. The size value is
     * unused.
     */
    public static int getUnlimitedMeasureSpec() {
        // Mode 0 is UNSPECIFIED, so the size passed in has no effect.
        return View.MeasureSpec.makeMeasureSpec(0, 0);
    }

    /**
     * Computes the client area width of the specified view, subtracting any paddings.
     */
    public static int getClientWidth(View view) {
        // The result can be negative when the paddings are wider than the view, for example before
        // layout, when the width is 0.
        return view.getWidth() - getTotalHorizontalPadding(view);
    }

    /**
     * Computes total horizontal padding of the specified view, including either padding property
     * values as well as drawable padding. Padding of the parent view is not computed.
     * 
     * @param view
     *            the view to get padding
     * @return the sum of total horizontal padding from either padding property value and drawable
     *         padding
     */
    private static int getTotalHorizontalPadding(View view) {
        Rect padding = new Rect();
        Drawable background = view.getBackground();
        // Without a background, only the view's own padding properties count.
        if (background != null) {
            background.getPadding(padding);
        }

        return view.getPaddingLeft() + view.getPaddingRight() + padding.left + padding.right;
    }

    /**
     * Computes horizontal padding consumed by the specified view and all its parents, including
     * background drawable paddings.
     * 
     * @param view
     *            the view to get consumed horizontal padding
     * @return the sum of horizontal padding consumed by this view and all its parents
     */
    public static int clientWidthConsumed(View view) {
        int clientSpaceConsumed = getTotalHorizontalPadding(view);
        // The walk ends at a parent that is not a View, such as the view root, and such parents
        // add no padding.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof View) {
                clientSpaceConsumed += getTotalHorizontalPadding((View) p);
            }
        }

        return clientSpaceConsumed;
    }

    /**
     * Returns the root view for the specified activity's content view hierarchy.
     * 
     * @return the root view, ready for use with {@link Views} methods
     */
    public static View getRootView(Activity activity) {
        // This is the content frame, not the decor view, so window decorations are left out.
        return activity.findViewById(android.R.id.content);
    }
}
