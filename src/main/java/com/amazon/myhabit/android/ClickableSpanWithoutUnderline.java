package com.amazon.myhabit.android;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * {@code ClickableSpanWithoutUnderline} provides a default implementation for a
 * {@link ClickableSpan} that is drawn without underline, to be used in a Spannable for a
 * {@link android.widget.TextView}.
 */
public abstract class ClickableSpanWithoutUnderline extends ClickableSpan {
    /**
     * Only the underline is turned off, and the paint is otherwise left as the parent class leaves
     * it.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
