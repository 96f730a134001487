/*
 * Shows the activity's indeterminate progress indicator when a page starts loading. It hides the
 * indicator when the page finishes, but only if no redirect was recorded since the last page
 * start.
 */
package com.amazon.myhabit.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.myhabit.activity.BaseActivity;

/**
 * Custom implemented {@link android.webkit.WebViewClient} class for WebView Loading bar listener.
 *
 */
public class LoadingBarWebViewClient extends WebViewClient {
    private final int PAGE_STARTED = 1;

    private final int PAGE_REDIRECTED = 2;

    private BaseActivity activity;

    private int webViewPreviousState;

    LoadingBarWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        // Marking a redirect makes the next onPageFinished keep the indicator visible; the
        // following onPageStarted resets the state.
        webViewPreviousState = PAGE_REDIRECTED;
        view.loadUrl(urlNewString);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewPreviousState = PAGE_STARTED;
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The field starts at 0, which matches neither constant, so a finish with no prior start
        // leaves the indicator unchanged.
        if (webViewPreviousState == PAGE_STARTED) {
            activity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }
}
