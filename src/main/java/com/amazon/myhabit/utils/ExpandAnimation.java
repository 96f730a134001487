/*
 * Animates a view's bottom margin in a LinearLayout from its current value to a target chosen at
 * construction, requesting layout on each frame so the parent reflows. A margin of 0 collapses to
 * minus the view's height, so the view must already be laid out; any other margin opens to 0.
 */
package com.amazon.myhabit.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out of a LinearLayout by animating its bottom margin: a view pushed up
 * behind its neighbour (negative margin) is expanded to a margin of 0, an expanded view is
 * collapsed back by its own height.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final LinearLayout.LayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        marginStart = layoutParams.bottomMargin;
        marginEnd = marginStart == 0 ? -view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The last frame sets the target exactly, because the int cast truncates. For example,
        // going from -200 towards 0 at time 0.5 gives a margin of -100.
        layoutParams.bottomMargin = interpolatedTime < 1.0f
                ? marginStart + (int) ((marginEnd - marginStart) * interpolatedTime)
                : marginEnd;
        view.requestLayout();
    }
}
