/*
 * Collects a dialog's title, message and up to three buttons through chained setters, then show()
 * turns whatever was set into a platform AlertDialog. Resource-id overloads resolve their text
 * through StringUtil as soon as they are called, and the one-argument positive and negative
 * overloads fall back to the platform's OK and Cancel strings. The only state is the fields, which
 * start null and are read when show() runs.
 */
package com.amazon.myhabit.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.amazon.myhabit.utils.StringUtil;

public class AlertDialogBuilder {

    /**
     * Kept so callers can reach the context through getContext(), and passed to the platform
     * builder in show().
     */
    private Context context;
    private String title;
    private String message;

    private String positiveText;
    private String neutralText;
    private String negativeText;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.title = null;
        this.message = null;

        this.positiveText = null;
        this.neutralText = null;
        this.negativeText = null;

        this.positiveListener = null;
        this.neutralListener = null;
        this.negativeListener = null;
    }

    public Context getContext() {
        return context;
    }

    public AlertDialogBuilder title(int titleId) {
        title = StringUtil.getDisplayString(titleId);
        return this;
    }

    public AlertDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder message(int messageId) {
        message = StringUtil.getDisplayString(messageId);
        return this;
    }

    public AlertDialogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder positive(DialogInterface.OnClickListener listener) {
        return positive(android.R.string.ok, listener);
    }

    /**
     * The id becomes a string right here, so the text the dialog shows is whatever StringUtil
     * returns at this moment, not when show() runs.
     */
    public AlertDialogBuilder positive(int textId, DialogInterface.OnClickListener listener) {
        return positive(StringUtil.getDisplayString(textId), listener);
    }

    public AlertDialogBuilder positive(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder neutral(int textId, DialogInterface.OnClickListener listener) {
        return neutral(StringUtil.getDisplayString(textId), listener);
    }

    public AlertDialogBuilder neutral(String text, DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    public AlertDialogBuilder negative(DialogInterface.OnClickListener listener) {
        return negative(android.R.string.cancel, listener);
    }

    public AlertDialogBuilder negative(int textId, DialogInterface.OnClickListener listener) {
        return negative(StringUtil.getDisplayString(textId), listener);
    }

    public AlertDialogBuilder negative(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * A new platform builder is made on each call, so the same instance can be shown again and
     * later setter calls take effect.
     */
    public void show() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // Null and empty titles or messages are both left out, so the dialog simply has no title
        // or message area.
        if (!TextUtils.isEmpty(title)) {
            b.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            b.setMessage(message);
        }
        // Whether a button appears depends on its listener, not its text: positive("Yes", null)
        // gives no positive button at all.
        if (positiveListener != null) {
            b.setPositiveButton(positiveText, positiveListener);
        }
        if (neutralListener != null) {
            b.setNeutralButton(neutralText, neutralListener);
        }
        if (negativeListener != null) {
            b.setNegativeButton(negativeText, negativeListener);
        }
        b.show();
    }
}
