/*
 * Displays a URL in a WebView, taking the URL, an optional title and a hide-cart flag from intent
 * extras. The static helpers build these intents; the login intent points at the secure host's
 * sign-in page and hides the cart. loadUrl checks connectivity first and shows a retry dialog when
 * offline. Back presses ask the page, through a JavaScript alert, whether doBackButtonAction
 * exists. customWebChromeClient reads that alert's reply and then calls the function, steps back
 * through the history, or falls back to normal back handling. Alerts starting with "gettingTitle:"
 * set the action bar title.
 */
package com.amazon.myhabit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.webview.SoftMoWebViewClient;
import com.amazon.quarterdeck.R;

public class WebViewActivity extends ActivityImplementingServiceListener
{
	public static final String URL_EXTRA_KEY = "urlForWebview";
	public static final String TITLE_EXTRA_KEY = "titleForWebview";
	public static final String HIDE_CART_EXTRA_KEY = "hideCartForWebview";

	/**
	 * This dialog id links showDialog in loadUrl to the builder in onCreateDialog.
	 */
	protected static final int NETWORK_ERROR = 0;

	private boolean hideCart;

	/**
	 * This prefix tags the back-check alert so onJsAlert can tell it apart from other alerts.
	 */
	private static final String CHECK_FOR_BACK_ACTION = "checkingForBackButtonActionFunction";

	public WebView webView;
	protected CookieManager cookieManager;
	private String lastUrl;

	public static void startLoginActivity(final Context activity)
	{
		activity.startActivity(buildLoginIntent(activity));
	}

	public static void startLoginActivityForResult(final Activity activity, final int requestCode)
	{
		activity.startActivityForResult(buildLoginIntent(activity), requestCode);
	}

	private static Intent buildLoginIntent(final Context activity)
	{
		final Intent intent = new Intent(activity, WebViewActivity.class);
		// The path is appended to the secure host, and the redirect target is passed as a query
		// parameter.
		intent.putExtra(URL_EXTRA_KEY, Services.getSecureHost() + "/signin?redirectUrl=/mobileCloseWebviewRedirect");
		intent.putExtra(HIDE_CART_EXTRA_KEY, true);
		return intent;
	}

	public static void start(final Context activity, final String url, final String title)
	{
		if (url == null)
		{
			// A null URL is only reported: the intent is still started, and onCreate then skips
			// loading because the extra is null.
			ApplicationEx.getCurrent().shouldNotHappen("Tried to open webview with null url; activity: " + activity + "; title: " + title);
		}

		final Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(URL_EXTRA_KEY, url);
		if (title != null)
		{
			intent.putExtra(TITLE_EXTRA_KEY, title);
		}
		activity.startActivity(intent);
	}

	public static void start(final Context activity, final String url)
	{
		start(activity, url, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreateWithMobileAppConfig(final Bundle savedInstanceState)
	{
		super.onCreateWithMobileAppConfig(savedInstanceState);
		setContentView(R.layout.webview_layout);

		// The sync manager is created for this context before any cookie work.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(customWebChromeClient);
		webView.setWebViewClient(new SoftMoWebViewClient(this));
		webView.clearView();
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(Services.getUserAgent());
		webView.getSettings().setSavePassword(false);

		String titleString = getIntent().getStringExtra(TITLE_EXTRA_KEY);
		if (titleString != null)
		{
			actionBarManager.setActionBarTitle(titleString);
		}

		final String url = getIntent().getStringExtra(URL_EXTRA_KEY);
		if (url != null)
		{
			loadUrl(url);
		}

		// The flag is read here and used by onCreateOptionsMenu, which runs after onCreate.
		hideCart = getIntent().getBooleanExtra(HIDE_CART_EXTRA_KEY, false);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final boolean isCreated = super.onCreateOptionsMenu(menu);
		if (hideCart)
		{
			menu.findItem(R.id.cart).setVisible(false);
			actionBarManager.disableCartDrawer();
		}
		return isCreated;
	}

	@Override
	public void onServiceSuccess(final String key, final Object originalContext, final Object responseData)
	{
		// do nothing
	}

	@Override
	public void onServiceFailed(final String key, final Object originalContext, final Exception error)
	{
		// do nothing
	}

	@Override
	public void onResume()
	{
		super.onResume();
		webView.requestFocus(View.FOCUS_DOWN);
	}

	protected void loadUrl(final String url)
	{
		// The URL is saved even when offline, so the dialog's Retry button can reload it.
		lastUrl = url;
		final ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			webView.loadUrl(url);
		}
		else if (isActivityVisible)
		{
			showDialog(NETWORK_ERROR);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The page answers by alerting the marker plus typeof doBackButtonAction, for example "...
		// function" or "... undefined". The back decision is then made in onJsAlert, not here.
		webView.loadUrl("javascript:alert(\"" + CHECK_FOR_BACK_ACTION + " \" + typeof doBackButtonAction)");
	}

	protected void callBackOnActivity()
	{
		// This skips the JavaScript check and runs the default back handling.
		super.onBackPressed();
	}

	@Override
	protected String getMetricSource()
	{
		return "WebView";
	}

	WebChromeClient customWebChromeClient = new WebChromeClient()
	{

		@Override
		public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result)
		{
			Log.d("BaseWebViewActivity.CustomWebChromeClient", "onJsAlert :: Message " + message);
			// Confirming at once and returning true means no native alert box is shown and the
			// page's script continues.
			result.confirm();
			if (message != null)
			{
				if (message.startsWith(CHECK_FOR_BACK_ACTION))
				{
					// The message ends in "function" only when the page defines
					// doBackButtonAction.
					if (message.endsWith("function"))
					{
						// if javascript function is present call the function
						webView.loadUrl("javascript:doBackButtonAction()");
					}
					else
					{
						// check if it is possible to load a last url
						// in case of no url simply call back activity
						if (webView.canGoBack())
						{
							webView.goBack();
						}
						else
						{
							callBackOnActivity();
						}
					}

				}
				else if (message.startsWith("gettingTitle:"))
				{
					// For example, "gettingTitle:Sale" yields "Sale"; an empty remainder leaves
					// the title unchanged.
					final int titleStart = "gettingTitle:".length();
					final String title = message.substring(titleStart);

					if (title.length() > 0)
					{
						actionBarManager.setActionBarTitle(title);
					}
				}
			}
			return true;
		}
	};

	void setWebView(final WebView webView)
	{
		this.webView = webView;
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		final Dialog dialog;
		switch (id)
		{
		case NETWORK_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.network_error)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							// Removing the dialog instead of dismissing it makes onCreateDialog
							// build it fresh the next time it is shown.
							removeDialog(NETWORK_ERROR);
							loadUrl(lastUrl);
						}
					}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							removeDialog(NETWORK_ERROR);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onAlertDialogPositiveButton(int whichPosition)
	{
		// do nothing
	}

	@Override
	public void onAlertDialogNegativeButton(int whichPosition)
	{
		// do nothing
	}
}
