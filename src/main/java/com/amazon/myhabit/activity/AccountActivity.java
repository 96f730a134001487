/*
 * Shows account pages in a web view, starting at a path taken from the launching intent or falling
 * back to the account home, always loaded from the secure host. A referrals hook object is built
 * once the web view exists, and it then receives each lifecycle callback the activity overrides. A
 * custom web view client gives the referrals hook the first chance at each URL, opens locale
 * selection for one app-scheme action, and passes everything else to its base client. Back presses
 * on account pages are handled by the activity itself.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.amazon.myhabit.SignInOutEventHandler;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.webview.SoftMoWebViewClient;
import com.amazon.myhabit.webview.WebViewSchemeDataModel;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Displays My Account in a web view.
 */
public class AccountActivity extends WebViewActivity {

    /**
     * Intent extra key holding the path, relative to the secure host, that the first load should
     * open.
     */
    private static final String EXTRA_INITIAL_PATH = "extra_initial_path";

    /**
     * Set in onCreateWithMobileAppConfig; the lifecycle overrides and the web view client below
     * call it without a null check, so they rely on creation having run first.
     */
    private ReferralsWebViewHooks referrals;

    /**
     * Get an Intent to start up the Activity for referrals.
     * @param context
     *
     * @return the intent a launcher for this class.
     */
    public static Intent createIntentForReferrals(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        // With this extra the first load goes to the secure host followed by /referralinvite
        // instead of /my-account.
        intent.putExtra(EXTRA_INITIAL_PATH, "/referralinvite");
        return intent;
    }

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        // Built after the superclass call and before any URL is loaded, so the hooks exist before
        // the client below consults them.
        referrals = new ReferralsWebViewHooks(this, webView);

        webView.setWebViewClient(new AccountWebViewClient(this, "Account"));
        MetricLoggerFactory.getInstance().addMetric("I", "Account", "Start", "");

        // Joins the secure host with the path from getInitialPath, for example the host plus
        // /my-account when no extra was given.
        loadUrl(Services.getSecureHost() + getInitialPath());

        actionBarManager.initializeDrawer();

        referrals.onCreateWithMobileAppConfig(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any new intent reloads the account home; its initial-path extra is not read here.
        loadUrl(Services.getSecureHost() + "/my-account");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed only to the referrals hook; the superclass version is not called.
        referrals.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        referrals.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        referrals.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        referrals.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        referrals.onResume();
    }

    String getInitialPath() {
        String initialPath = getIntent().getStringExtra(EXTRA_INITIAL_PATH);
        // Both a missing extra (null) and an empty string fall back to the account home.
        if (TextUtils.isEmpty(initialPath)) {
            initialPath = "/my-account";
        }
        return initialPath;
    }

    /**
     * On My Account pages the activity handles back itself instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        // Stays false when the URL cannot be parsed, so the default back handling then applies.
        boolean shouldBack = false;
        try {
            URL url = new URL(webView.getUrl());
            // Matches either path spelling by prefix, so /my-account/orders and /myaccount both
            // count as account pages.
            shouldBack = url.getPath().startsWith("/my-account") || url.getPath().startsWith("/myaccount");
        } catch (MalformedURLException e) {
            // if we can't parse the url we don't care.
        }
        if (shouldBack) {
            this.callBackOnActivity();
        } else {
            super.onBackPressed();
        }
    }

    class AccountWebViewClient extends SoftMoWebViewClient {

        public AccountWebViewClient(WebViewActivity activity, String metricSource) {
            super(activity, metricSource, new SignInOutEventHandler(UiThreadHandlerFactory.getInstance()));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts true so that a URL taken by the referrals hook or by the locale action counts
            // as handled.
            boolean foundHandler = true;
            if (!referrals.shouldOverrideUrlLoading(webView, url)) {
                // Only the selectMarketplace action of the app scheme is handled here; other
                // app-scheme URLs go to the base client.
                if (url.startsWith("myhabit://")
                        && "selectMarketplace".equals(WebViewSchemeDataModel.parse(url).getAction())) {
                    Intent changeLocaleIntent = new Intent(AccountActivity.this, SelectLocaleActivity.class);
                    startActivity(changeLocaleIntent);
                } else {
                    // The base client's answer becomes the result only when neither the referrals
                    // hook nor the locale action took the URL.
                    foundHandler = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return foundHandler;
        }
    }
}
