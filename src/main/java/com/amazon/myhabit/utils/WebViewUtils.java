/*
 * Hands certain WebView URLs off to other apps, rewriting the custom safari schemes to https
 * before sending them to an external browser.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class WebViewUtils {

    public static void openBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    private static void openBrowser(String originalUrl, String originalSchema, Context context) {
        String webpage = "https://" + originalUrl.substring(originalSchema.length());
        openBrowser(webpage, context);
    }

    /**
     * Returns true when the URL has been passed to another app, and false to leave it for the
     * caller to load.
     */
    public static boolean handleWebViewUrl(String url, Context context, WebView view) {
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

            return true;

        } else if (url.startsWith("safari:")) {
            openBrowser(url, "safari://", context);
            return true;
        } else if (url.startsWith("safaris:")) {
            openBrowser(url, "safaris://", context);
            return true;
        }

        return false;
    }
}
