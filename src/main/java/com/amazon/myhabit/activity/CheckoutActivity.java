/*
 * Opens checkout as a web page in the app. Creation logs a checkout start metric and builds a
 * checkout URL on the secure host that carries the appActionToken intent extra. It loads that URL
 * through a checkout-specific web view client and clears earlier purchase notifications. The
 * options menu hides the cart item and disables the cart drawer while this screen is showing.
 */
package com.amazon.myhabit.activity;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.amazon.myhabit.SignInOutEventHandler;
import com.amazon.myhabit.activity.cart.CartStateManagerFactory;
import com.amazon.myhabit.handler.UiThreadHandlerFactory;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.Util;
import com.amazon.myhabit.webview.SoftMoWebViewClient;
import com.amazon.quarterdeck.R;

public class CheckoutActivity extends WebViewActivity {
    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        MetricLoggerFactory.getInstance().addMetric("I", "Checkout", "Start", "");

        String appActionToken = getIntent().getStringExtra("appActionToken");

        // Example: with token abc the loaded URL is the secure host followed by
        // /checkout?appAction=InitiateNewPurchase&appActionToken=abc.
        String checkoutUrl = Services.getSecureHost() + "/checkout";
        checkoutUrl += "?";
        checkoutUrl += "appAction=InitiateNewPurchase&";
        checkoutUrl += "appActionToken=" + appActionToken;

        // The client is installed before loadUrl so the first checkout page already goes through
        // it.
        webView.setWebViewClient(new CheckoutWebViewClient(this));
        loadUrl(checkoutUrl);

        /* Clear previous purchase related notifications */
        CartStateManagerFactory.getInstance().clearNotifications();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Hides the cart item and turns off the cart drawer, so neither can be opened from this
        // screen.
        menu.findItem(R.id.cart).setVisible(false);
        actionBarManager.disableCartDrawer();
        return result;
    }

    private class CheckoutWebViewClient extends SoftMoWebViewClient {
        public CheckoutWebViewClient(WebViewActivity activity) {
            super(activity, "Checkout", new SignInOutEventHandler(UiThreadHandlerFactory.getInstance()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On Kindle Fire, after each page finishes, a script sets every link's target to _self
            // so links open inside this web view rather than in a new window.
            if (Util.isKindleFire()) {
                String fn;
                fn = "links = document.getElementsByTagName('a');\n";
                fn += "for (i=0; i<links.length; i++) { links[i].target='_self'; }";
                CheckoutActivity.this.webView.loadUrl("javascript:" + fn);
            }

            super.onPageFinished(view, url);
        }
    }
}
