/*
 * One piece of styled text in a buy box policy line, with an optional link. Its display text,
 * styles and click span go to TextViewStyleUtil, which appends them to a TextView.
 */
package com.amazon.myhabit.entities;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.deeplinking.LinkManager;
import com.amazon.myhabit.utils.TextViewStyleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailPageMessage {
    // JSON serialized
    private String text;
    private String mobileText;
    private List<TextViewStyleUtil.TextViewStyle> styles;
    private String href;

    public DetailPageMessage(String text) {
        this.text = text;
    }

    public String getDisplayableText() {
        // Only a null mobileText falls back to text. An empty mobileText is still used and shows
        // nothing.
        return mobileText != null ? mobileText : text;
    }

    public List<TextViewStyleUtil.TextViewStyle> getStyles() {
        if (styles == null) {
            styles = new ArrayList<TextViewStyleUtil.TextViewStyle>();
        } else {
            styles.removeAll(Collections.singleton(null));
        }
        return styles;
    }

    public void setStyles(List<TextViewStyleUtil.TextViewStyle> styles) {
        this.styles = styles;
    }

    public void appendStyledTextToTextView(Context ctx, TextView tv) {
        String displayableText = getDisplayableText();
        // Adding Default changes the stored list, so a message with no styles keeps Default on
        // later calls too.
        if (getStyles().isEmpty()) {
            getStyles().add(TextViewStyleUtil.TextViewStyle.Default);
        }
        // The link span may be null, which means the text is appended without a link.
        TextViewStyleUtil.applyTextStyleList(getStyles(), ctx, tv, displayableText, createLinkSpan(ctx));
    }

    private ClickableSpanWithoutUnderline createLinkSpan(final Context ctx) {
        // No span is made when href is empty or LinkManager cannot resolve it to a Uri.
        if (!TextUtils.isEmpty(href)) {
            // Resolved once here, and the click handler reuses the same Uri each time.
            final Uri link = LinkManager.resolvePath(href);
            if (link != null) {
                return new ClickableSpanWithoutUnderline() {
                    @Override
                    public void onClick(View widget) {
                        LinkManager.handleLink(link, ctx);
                    }
                };
            }
        }

        return null;
    }
}
