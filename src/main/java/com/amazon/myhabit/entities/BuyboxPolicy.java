/*
 * Describes one display policy for the product buy box: its styles, its lines of messages, and
 * whether to hide it when the item is sold out. applyStyleToTextView applies the styles to a
 * TextView or hides the view, and indentation is set from outside through setIndentPolicy.
 */
package com.amazon.myhabit.entities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.utils.TextViewStyleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One line displayed on the product detail page can be one of many Messages {@see DetailPageMessage}. 
 */
public class BuyboxPolicy {

    // JSON serialized
    private List<TextViewStyleUtil.TextViewStyle> styles;
    private List<List<DetailPageMessage>> lines;
    /**
     * Only the value 1 hides the policy when sold out. Every other value keeps it visible.
     */
    private int hideOnSoldOut;

    // Derived property for display
    private boolean indentPolicy = false;

    public List<TextViewStyleUtil.TextViewStyle> getStyles() {
        // Never returns null. Null entries are removed from the stored list itself, so later
        // readers see the cleaned list too.
        if (styles == null) {
            styles = new ArrayList<TextViewStyleUtil.TextViewStyle>();
        } else {
            styles.removeAll(Collections.singleton(null));
        }
        return styles;
    }

    public void setStyles(List<TextViewStyleUtil.TextViewStyle> style) {
        this.styles = style;
    }

    public List<List<DetailPageMessage>> getLines() {
        return lines;
    }

    public void setLines(List<List<DetailPageMessage>> lines) {
        this.lines = lines;
    }

    public int getHideOnSoldOut() {
        return hideOnSoldOut;
    }

    public void setHideOnSoldOut(int hideOnSoldOut) {
        this.hideOnSoldOut = hideOnSoldOut;
    }

    public boolean isIndentPolicy() {
        return indentPolicy;
    }

    public void setIndentPolicy(boolean indentPolicy) {
        this.indentPolicy = indentPolicy;
    }

    public void applyStyleToTextView(Context ctx,
            TextView tv, boolean isSoldout) {
        // The view is hidden only when both conditions hold. For example, isSoldout true with
        // hideOnSoldOut 0 still styles the view and shows it.
        if ( !(isSoldout && 1 == getHideOnSoldOut()) ) {
            TextViewStyleUtil.applyTextStyleList(getStyles(), ctx, tv);
            if (isIndentPolicy()) {
                // Indentation is applied after the styles.
                TextViewStyleUtil.setIndentedText(ctx, tv);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
