/*
 * Turns a list of named styles into Android spans on a piece of text and appends the styled text
 * to a TextView, while a few helpers change the view itself: its background, padding or movement
 * method. applyTextStyleList wraps the string in a SpannableString and lets each TextViewStyle add
 * its spans through applyStyle. It appends the result only after every style has run. The link
 * helpers pair a ClickableSpanWithoutUnderline with LinkMovementMethod, which is what lets the
 * span receive taps. Colors and drawables are read from the Context's resources on every call.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.quarterdeck.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Util to apply format/style to simple text display.
 *
 */
public class TextViewStyleUtil {

    /**
     * Styles that can be applied to a text view.
     */
    public static enum TextViewStyle implements Serializable {

        /**
         * The SerializedName values let Gson map lowercase JSON strings to these constants, so for
         * example "link" becomes Link.
         */
        @SerializedName("emphasized")
        Emphasized, @SerializedName("title")
        Title, @SerializedName("link")
        Link, @SerializedName("highlight")
        Highlight, @SerializedName("icon")
        Icon, @SerializedName("")
        Default;

        /**
         * add proper style to text.
         */
        public void applyStyle(Context ctx, TextView tv, SpannableString text, ClickableSpanWithoutUnderline link) {
            // Highlight is the only case that touches just the TextView, so it is the only one
            // that works when text is null. The other cases write spans over the whole text, and
            // because they add spans rather than replace them, several styles can stack on the
            // same string.
            switch (this) {
                case Highlight:
                    setHighlightedBackground(ctx, tv);
                    break;
                case Emphasized:
                    addEmphasizedStyle(ctx, text);
                    break;
                case Title:
                    addTitleStyle(ctx, text);
                    break;
                case Link:
                    addLinkStyle(ctx, text, link);
                    // Without this movement method the clickable span added by addLinkStyle would
                    // not react to touches.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case Icon:
                    addHelpIcon(ctx, text);
                default:
                    // no style
                    addDefaultTextStyle(ctx, text);
                    break;
            }
        }
    }

    /**
     * generate text view style based on style list and text.
     */
    public static void applyTextStyleList(List<TextViewStyle> styles, Context context, TextView textView, String text) {
        applyTextStyleList(styles, context, textView, text, null);
    }

    /**
     * With no text, only a Highlight entry has any effect, because the main overload skips every
     * other style when the text is null.
     */
    public static void applyTextStyleList(List<TextViewStyle> styles, Context context, TextView textView) {
        applyTextStyleList(styles, context, textView, null, null);
    }

    public static void applyTextStyleList(List<TextViewStyle> styles, Context context, TextView textView,
            String paragraph, ClickableSpanWithoutUnderline link) {
        // Styles run in list order on the same SpannableString. Null entries are skipped, and when
        // paragraph is null only Highlight is applied.
        SpannableString spanable = (paragraph != null) ? (new SpannableString(paragraph)) : null;
        for (TextViewStyle style : styles) {
            if(style!=null && (spanable != null || style == TextViewStyle.Highlight)){
                style.applyStyle(context, textView, spanable, link);
            }
        }

        // The text is appended rather than set, so existing content stays and repeated calls can
        // build a paragraph piece by piece.
        if (spanable != null) {
            textView.append(spanable);
        }
    }

    /**
     * add link style and actual link behavior to existing style.
     */
    public static void addLinkStyle(Context ctx, SpannableString text, ClickableSpanWithoutUnderline span) {
        // add click behavior
        text.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // add link style
        CharacterStyle color = new ForegroundColorSpan(
                ctx.getResources().getColor(R.color.text_link));
        // Both spans cover the whole string. SPAN_INCLUSIVE_EXCLUSIVE makes them grow over text
        // inserted at the start but not over text added at the end.
        text.setSpan(color, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * show the help icon in place of the text.
     *
     */
    public static void addHelpIcon(Context context, SpannableString text) {
        // the icon span covers the whole text
        Drawable help = context.getResources().getDrawable(R.drawable.i_transparent);
        // The bounds give the drawable its natural size. An ImageSpan draws the drawable within
        // the bounds it has been given.
        help.setBounds(0, 0, help.getIntrinsicWidth(), help.getIntrinsicHeight());
        ImageSpan iconSpan = new ImageSpan(help, DynamicDrawableSpan.ALIGN_BASELINE);
        // The image is drawn in place of the characters it spans, so the text itself is hidden and
        // only supplies the range the icon occupies.
        text.setSpan(iconSpan, 0, text.length(), 0);
    }

    /**
     * set the highlight background(gray) and indented padding.
     *
     */
    public static void setHighlightedBackground(Context context, TextView textView) {
        textView.setBackgroundColor(context.getResources().getColor(R.color.gray_ED));
        // setPadding takes raw pixels, so the inset is 15 px on every side whatever the screen
        // density.
        textView.setPadding(15, 15, 15, 15);
    }

    public static void setIndentedText(Context context, TextView textView) {
        // Only the left padding changes to 15 px, and the current top, right and bottom values are
        // kept.
        textView.setPadding(15, textView.getPaddingTop(), textView.getPaddingRight(),
                textView.getPaddingBottom());
    }

    /**
     * add default style to whole text(black text).
     *
     */
    public static void addDefaultTextStyle(Context context, SpannableString text) {
        // A single color span covers the full range, so the whole text turns black.
        CharacterStyle color = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
        text.setSpan(color, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * emphasized style(red,bold,etc).
     *
     */
    public static void addEmphasizedStyle(Context context, SpannableString text) {
        CharacterStyle bold = new StyleSpan(Typeface.BOLD);
        CharacterStyle color = new ForegroundColorSpan(context.getResources().getColor(
                R.color.dp_fast_track_time_color));
        // Bold and the color are separate spans over the same full range, so both apply to every
        // character.
        text.setSpan(bold, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(color, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * title style(black, bold).
     *
     */
    public static void addTitleStyle(Context context, SpannableString text) {
        CharacterStyle bold = new StyleSpan(Typeface.BOLD);
        CharacterStyle blackColor = new ForegroundColorSpan(context.getResources().getColor(
                R.color.black));
        // Same shape as the emphasized style, but with black as the color.
        text.setSpan(bold, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(blackColor, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static void setLinkInTextView(Context context, TextView textView, SpannableString linkText,
            ClickableSpanWithoutUnderline span) {
        // Copying into a new SpannableString, spans included, means addLinkStyle does not modify
        // the caller's linkText.
        SpannableString spannbleString = new SpannableString(linkText);
        TextViewStyleUtil.addLinkStyle(context, spannbleString, span);
        // setText replaces whatever the view showed before, unlike appendLinkInTextView, which
        // keeps it.
        textView.setText(spannbleString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setBackgroundResource(R.drawable.text_link_bg_selector);
    }

    public static void appendLinkInTextView(Context context, TextView textView, int linkTextId,
            ClickableSpanWithoutUnderline span) {
        SpannableString spannbleString = new SpannableString(StringUtil.getDisplayString(linkTextId));
        TextViewStyleUtil.addLinkStyle(context, spannbleString, span);
        // The link is appended after the view's current text, and the movement method and
        // background are set as in setLinkInTextView.
        textView.append(spannbleString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setBackgroundResource(R.drawable.text_link_bg_selector);
    }

    public static void setLinkInTextView(Context context, TextView textView, int linkTextId,
            ClickableSpanWithoutUnderline span) {
        SpannableString spannbleString = new SpannableString(StringUtil.getDisplayString(linkTextId));
        setLinkInTextView(context, textView, spannbleString, span);
    }

    public static void setLinkInTextViewStart(Context context, TextView textView, int linkTextId, int stringId,
            ClickableSpanWithoutUnderline span) {
        SpannableString spannbleString = new SpannableString(StringUtil.getDisplayString(linkTextId));
        setLinkInTextView(context, textView, spannbleString, span);
        // The link comes first, then the plain string is appended after it.
        textView.append(StringUtil.getDisplayString(stringId));
    }

    public static void setLinkInTextViewEnd(Context context, TextView textView, int startStringId, int linkTextId,
            ClickableSpanWithoutUnderline span) {
        // setText clears the view and writes the leading plain text, and the link is then appended
        // after it.
        textView.setText(StringUtil.getDisplayString(startStringId));
        appendLinkInTextView(context, textView, linkTextId, span);
    }
}
