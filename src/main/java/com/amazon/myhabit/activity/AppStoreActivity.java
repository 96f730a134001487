/*
 * Opens the app's store page, choosing between two pairs of store links from the configured
 * appstore resource string. It first tries the store app link and falls back to the matching web
 * link when no activity can handle the first.
 */
package com.amazon.myhabit.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

/**
 * App store activity - launches the configured app store activity
 */
public class AppStoreActivity {
    private Context context;

    public AppStoreActivity(Context context) {
        this.context = context;
    }

    public void start() {
        String appStore = context.getString(R.string.appstore);
        int marketUrlId = R.string.amazon_app_store_android_link;
        int webUrlId = R.string.amazon_app_store_webview_link;

        // Any other value keeps the default links set above.
        if ("GooglePlayStore".equals(appStore)) {
            marketUrlId = R.string.google_play_store_android_link;
            webUrlId = R.string.google_play_store_webview_link;
        }

        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse(StringUtil.getDisplayString(marketUrlId))));
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed activity can handle the store app link, so the
            // browser link is opened instead.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse(StringUtil.getDisplayString(webUrlId))));
        }
    }
}
