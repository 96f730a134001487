/*
 * Works out how large a text view from a layout resource must be to show the longest display name
 * in a list of refinement values. It finds the widest name using the view's own Paint, sets that
 * name as the text, and measures the view inside a throwaway LinearLayout with unlimited specs. It
 * returns the width, the height and the view's left plus right margins. Size is the immutable
 * holder for those three numbers.
 */
package com.amazon.myhabit.ui;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.android.ui.Views;
import com.amazon.myhabit.pojos.TopLevelRefinementValue;

import java.util.List;

public final class ButtonMeasurer {

  public static Size sizeOfWidestModel(final List<TopLevelRefinementValue> flattenedChildren,
                                       final BaseActivity activity, final int resourceId) {
    final LinearLayout parentView = new LinearLayout(activity);

    // Inflating against a parent without attaching gives the view LinearLayout layout params,
    // which can carry margins for getHorizontalMargins to read.
    final TextView view = (TextView) activity.getLayoutInflater().inflate(resourceId, parentView, false);
    parentView.addView(view);
    // Wrap-content makes the measured width follow the text instead of any fixed width in the
    // resource.
    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    final TopLevelRefinementValue widestBtn = getModelWithWidestText(flattenedChildren, view.getPaint());
    // An empty list makes getModelWithWidestText return null, so this line throws a
    // NullPointerException.
    view.setText(widestBtn.getDisplayName());
    final Size size = viewDesiredSize(parentView);
    return new Size(size.width, size.height, getHorizontalMargins(view));
  }

  static int getHorizontalMargins(final TextView view) {
    final int horizontalMargins;
    // Layout params without margins count as zero margin.
    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      final ViewGroup.MarginLayoutParams paramsWithMargins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      horizontalMargins = paramsWithMargins.leftMargin + paramsWithMargins.rightMargin;
    } else {
      horizontalMargins = 0;
    }
    return horizontalMargins;
  }

  public static Size viewDesiredSize(final View viewToMeasure) {
    // Measure with an unlimited spec in both directions so the view reports its full desired size.
    final int measureSpec = Views.getUnlimitedMeasureSpec();
    viewToMeasure.measure(measureSpec, measureSpec);
    return new Size(viewToMeasure.getMeasuredWidth(), viewToMeasure.getMeasuredHeight());
  }

  public static final class Size {
    public final int width;
    public final int height;
    public final int horizontalMargins;

    public Size(final int width, final int height) {
      this(width, height, 0);
    }

    public Size(final int width, final int height, final int horizontalMargins) {
      this.width = width;
      this.height = height;
      this.horizontalMargins = horizontalMargins;
    }

    @Override
    public String toString() {
      return String.format("%s(m:%s)x%s", width, horizontalMargins, height);
    }
  }

  static TopLevelRefinementValue getModelWithWidestText(final List<TopLevelRefinementValue> models,
                                                        final Paint paint) {
    // Starting below every real width means the first model is always taken. Because the
    // comparison is strict, ties keep the earlier model: widths 40, 55, 55 select the second
    // model.
    float currentMax = -Float.MAX_VALUE;
    TopLevelRefinementValue currentModel = null;
    for (final TopLevelRefinementValue model : models) {
      final String displayName = model.getDisplayName();
      final float currentWidth = paint.measureText(displayName);
      if (currentWidth > currentMax) {
        currentMax = currentWidth;
        currentModel = model;
      }
    }
    return currentModel;
  }
}
