package com.amazon.myhabit.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.SignInOutEventHandler;
import com.amazon.myhabit.activity.DebugActivity;
import com.amazon.myhabit.activity.WebViewActivity;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.features.FeatureChecker;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.WebViewUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Extends WebViewClient to handle the URL whitelist, sign-in/sign-out pages, close pages and deeplinks.
 */
public class SoftMoWebViewClient extends LoadingBarWebViewClient {
    /**
     * Message handler action for titles.
     */
    public static final String GET_TITLE_ACTION = "gettingTitle:";

    private static final String LOGOUT_URL_PARAM = "?pageFlowType=LOGOUT";

    private static final String LOGIN_URL_PATH = "/signin";

    private static final String SUCCESSFUL_LOGIN_PARAM = "aToken=";

    private static final String TAG = "SoftMoWebViewClient";

    private final String metricSource;

    private final WebViewActivity activity;

    private final SignInOutEventHandler signInOutEventHandler;

    private String previousUrl = "";

    /**
     * Constructor.
     *
     * @param activity
     *            The activity that holds WebViews.
     */
    public SoftMoWebViewClient(WebViewActivity activity) {
        this(activity, "WebView", new SignInOutEventHandler(UiThreadHandlerFactory.getInstance()));
    }

    /**
     * Constructor that allows manual injection of the signInOutEventHandling class.
     *
     * @param activity
     *            The activity that holds WebViews.
     * @param metricSource
     *            The label for metric source.
     * @param signInOutEventHandler
     *            The handler for signed-in/signed-out events.
     */
    public SoftMoWebViewClient(WebViewActivity activity, String metricSource,
            SignInOutEventHandler signInOutEventHandler) {
        super(activity);
        this.activity = activity;
        this.metricSource = metricSource;
        this.signInOutEventHandler = signInOutEventHandler;
    }

    @Override
    @TargetApi(8)
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops any page with a certificate error from loading. There is no path here
        // that goes on anyway.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Lower case the URL for the checks below, since they compare case sensitively.
        url = url.trim();
        String lowerCaseUrl = url.toLowerCase(Locale.US);

        boolean handled = true;
        // Deeplinks and close pages are checked before the whitelist, so they are handled even
        // when their host is not listed.
        if (!WebViewUtils.handleWebViewUrl(lowerCaseUrl, activity, view) && !handleDummyClosePage(lowerCaseUrl)) {
            if (whitelisted(lowerCaseUrl)) {
                if (url.startsWith("http://")) {
                    // DET Metrics
                    String sUrl = "https" + url.substring(4);
                    String eventInfo = "requestUrl=" + url;
                    MetricLoggerFactory.getInstance().addMetric("E", metricSource, "UnlistedHttpReq", eventInfo);
                    view.loadUrl(sUrl);
                } else {
                    // The superclass marks the load as a redirect, loads the URL and returns true,
                    // so handled stays true on every path.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // URLs that are not whitelisted open in the external browser and never load in
                // this WebView.
                WebViewUtils.openBrowser(url, activity);
            }
        }

        return handled;
    }

    /**
     * Returns true if this URL is whitelisted.
     *
     * @param urlStr
     *            The URL to check
     * @return true if whitelisted
     */
    /* package */static boolean whitelisted(String urlStr) {
        // When the feature is off, every URL counts as whitelisted.
        boolean whitelisted = true;

        if (FeatureChecker.isWebviewWhitelistEnabled()) {
            whitelisted = isWhitelistedInMobileAppConfig(urlStr);

            if (ApplicationEx.isDebug && DebugActivity.isIgnoreUrlWhitelistEnabled) {
                // if debug ON and ignoreUrlWhitelist ON, return true regardless
                // of whitelist
                if (!whitelisted) {
                    Log.w(TAG, "IgnoreUrlWhitelist was enabled, and loaded url was not on whitelist: " + urlStr);
                }
                whitelisted = true;
            }
        }

        return whitelisted;
    }

    /**
     * Returns true if this URL is whitelisted in our webview whitelist from MobileAppConfig.
     *
     * If the url isn't in a valid URL format then this method will just return false.
     *
     * @param urlStr
     *            The URL to check
     *
     * @return true if the url is whitelisted
     */
    private static boolean isWhitelistedInMobileAppConfig(String urlStr) {
        boolean whitelisted = false;

        URI url;
        try {
            url = new URI(urlStr);
        } catch (URISyntaxException e) {
            return whitelisted;
        }

        // Only the host and path are compared. The scheme, port, query and fragment are ignored,
        // and a URI without a host gives the text "null" here.
        String testUrl = url.getHost() + url.getPath();

        testUrl = trimTrailingSlash(testUrl);

        for (String validUrl : MobileConfigItem.webviewWhitelist) {
            if (StringUtil.compareIgnoreCase(trimTrailingSlash(validUrl), testUrl)
                    || (validUrl.endsWith("/*") && (testUrl + "/").startsWith(validUrl.substring(0, validUrl.length() - 1)))) {
                whitelisted = true;
                break;
            }
        }

        return whitelisted;
    }

    private static String trimTrailingSlash(String s) {
        // Only one trailing slash is removed, so "a//" becomes "a/".
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Closes the WebView if the current URI is a special URI sent from the backend.
     *
     * @param url
     *            The URL to check
     * @return Whether or not the activity is closed.
     */
    private boolean handleDummyClosePage(String url) {
        Log.d("LoginActivity.LoginWebViewClient-shouldOverrideUrlLoading", "url : " + url);

        boolean closeActivity = false;

        // Don't close the activity if we are currently on a CreateAccount page
        boolean isCreateAccountPage = previousUrl.contains("new_account=1");
        previousUrl = url;

        if (isDummyPage(url) && !isCreateAccountPage) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            closeActivity = true;
        }

        return closeActivity;
    }

    private boolean isDummyPage(String url) {
        boolean isClosePage = false;

        try {
            // Callers pass the lower-cased URL, so the comparison has to ignore case. A URI with
            // no path gives a null path here.
            isClosePage |= StringUtil.compareIgnoreCase("/MOBILEAPP-CLOSE-WEBVIEW", new URI(url).getPath());
        } catch (URISyntaxException e) {
            // not a parsable URI; only the about:close check applies
        }

        isClosePage |= url.equals("about:close");

        return isClosePage;
    }

    /**
     * After the page is finished loading, sign-in or sign-out if necessary and retrieve page title via JavaScript.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The logout check has to come first, because the logout URL also starts with the login
        // path.
        if (url.startsWith(Services.getSecureHost() + LOGIN_URL_PATH + LOGOUT_URL_PARAM)) {
            view.clearHistory();
            view.clearCache(true);
            signInOutEventHandler.signedOut();
        } else if (url.startsWith(Services.getSecureHost() + LOGIN_URL_PATH) && url.contains(SUCCESSFUL_LOGIN_PARAM)) {
            signInOutEventHandler.signedIn();
        }

        // Retrieve the title for displaying in activities.
        activity.webView.loadUrl("javascript:alert(\"" + (GET_TITLE_ACTION) + "\" + document.title)");

        // The superclass hides the progress bar unless a redirect happened after the page started.
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        String lowerCaseUrl = url.toLowerCase(Locale.US).trim();
        boolean isUnsecure = lowerCaseUrl.startsWith("http://");
        // Insecure loads whose path ends in one of these image extensions are left out of the
        // metric, and the check also applies to any query string at the end.
        boolean isImage = lowerCaseUrl.endsWith(".jpg") || lowerCaseUrl.endsWith(".jpeg")
                || lowerCaseUrl.endsWith(".gif") || lowerCaseUrl.endsWith(".png");

        if (isUnsecure && !isImage) {
            // DET Metrics
            String eventInfo = "requestUrl=" + url;
            MetricLoggerFactory.getInstance().addMetric("E", metricSource, "UnlistedHttpReq", eventInfo);
        }
    }


}
