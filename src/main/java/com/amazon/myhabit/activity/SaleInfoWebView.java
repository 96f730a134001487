/*
 * A WebView that runs a listener once from invalidate(), the first time the page reports a content
 * height above zero. This gives callers a point at which the loaded size can be measured.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Simple subclass to listen to the invalidate hook so that a listener can be
 * notified once the content has loaded
 */
public final class SaleInfoWebView extends WebView {

    private Runnable onLoadListener;

    /**
     * Set after the listener runs, so later redraws never call it again. A listener set after this
     * has become true is never run.
     */
    boolean hasAlreadyBeenLoaded = false;;

    public SaleInfoWebView(Context context) {
        super(context);
    }

    public SaleInfoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleInfoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadedListener(Runnable onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Hook into View lifecycle to detect when the content has a height
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // if the webview content has been initialized and you have a listener,
        // notify the listener once
        if (getContentHeight() > 0 && onLoadListener != null
                && !hasAlreadyBeenLoaded) {
            // The listener runs inside invalidate(), after super.invalidate(), on whatever thread
            // called it.
            onLoadListener.run();
            hasAlreadyBeenLoaded = true;
        }
    }

}
