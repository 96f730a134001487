/*
 * Button whose drawable state set can hold extra states managed by a ViewExtraStates helper. Each
 * constructor stores a helper, either one passed in or one created for this view. When drawable
 * state is built, the helper first asks for extra array slots, the base class fills in the
 * standard states, and the helper then adds its own.
 */
package com.amazon.myhabit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.amazon.myhabit.android.ui.ViewExtraStates;

public final class ButtonWithExtraStates extends Button {
  public final ViewExtraStates extraStates;

  public ButtonWithExtraStates(Context context, ViewExtraStates extraStates) {
    super(context);
    this.extraStates = extraStates;
  }

  public ButtonWithExtraStates(Context context) {
    super(context);
    this.extraStates = new ViewExtraStates(this);
  }

  public ButtonWithExtraStates(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.extraStates = new ViewExtraStates(this);
  }

  public ButtonWithExtraStates(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.extraStates = new ViewExtraStates(this);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // The field is still null while the superclass constructor runs, or if null was passed in. In
    // that case only the base states are returned.
    if (extraStates != null) {
      extraSpace = extraStates.getAdditionalExtraSpace(extraSpace);
      final int[] drawableStates = super.onCreateDrawableState(extraSpace);
      return extraStates.onCreateDrawableState(drawableStates);
    } else {
      return super.onCreateDrawableState(extraSpace);
    }
  }
}
