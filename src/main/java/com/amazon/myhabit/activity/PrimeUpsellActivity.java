/*
 * Presents the Prime upsell screen. Two links open web pages taken from string resources, the
 * disclaimer view is hidden when its string is empty, and legacy customers get a different title,
 * blurb and button caption. goToAmazonButton(View) builds a sign-up URL on the secure host that
 * carries an encoded return redirect, then hands it to whatever app handles ACTION_VIEW.
 */
package com.amazon.myhabit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.services.Services;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.quarterdeck.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrimeUpsellActivity extends BaseActivity {
    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.prime_upsell_activity);

        TextView alreadySubscribedButton = (TextView)findViewById(R.id.already_subscribed_button);
        TextView helpButton = (TextView)findViewById(R.id.help_button);
        TextViewStyleUtil.setLinkInTextView(this, alreadySubscribedButton, R.string.prime_upsell_already_subscribed_button,
                new ClickableSpanWithoutUnderline() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.start(PrimeUpsellActivity.this,
                                StringUtil.getDisplayString(R.string.prime_upsell_already_subscribed_link));
                    }
                });

        TextViewStyleUtil.setLinkInTextView(this, helpButton, R.string.prime_upsell_help_button,
                new ClickableSpanWithoutUnderline() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.start(PrimeUpsellActivity.this,
                                StringUtil.getDisplayString(R.string.prime_upsell_help_link));
                    }
                });


        // If there is no disclaimer text, remove the disclaimer element
        if (TextUtils.isEmpty(StringUtil.getDisplayString(R.string.prime_upsell_disclaimer))) {
            findViewById(R.id.disclaimer).setVisibility(View.GONE);
        }

        // Only legacy customers get replacement texts; everyone else keeps the strings from the
        // layout.
        if (MobileConfigItem.isLegacyCustomer) {
            TextView title = (TextView)findViewById(R.id.title);
            TextView blurb = (TextView)findViewById(R.id.blurb);
            TextView buttonCaption = (TextView)findViewById(R.id.button_caption);
            title.setText(StringUtil.getDisplayString(R.string.prime_upsell_title_legacy));
            blurb.setText(StringUtil.getDisplayString(R.string.prime_upsell_blurb_legacy));
            buttonCaption.setText(StringUtil.getDisplayString(R.string.prime_upsell_button_caption_legacy));
        }
    }

    public void goToAmazonButton(View v) {
        // The return target is the secure host's redirect endpoint, pointing at the value from
        // SplashScreenActivity.resetDeeplink.
        String redirect = Services.getSecureHost() + "/redirect?url=" + SplashScreenActivity.resetDeeplink(getResources());

        // the redirect is itself passed as a URL parameter, so it must be encoded
        try {
            // Encoding turns characters such as '?', '=', '&' and '/' into percent escapes, so the
            // whole inner URL is read as one redirectURL value. For example, "?url=" becomes
            // "%3Furl%3D".
            redirect = URLEncoder.encode(redirect, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, redirect keeps its unencoded value and the method carries on
            // with it.
            ApplicationEx.getCurrent().shouldNotHappen("PrimeUpsellActivity: UTF8 not found", e);
        }

        String url = Services.getSecureHost() + "/primeSignupRedirect?redirectURL=" + redirect;
        // ACTION_VIEW lets the system choose an app for the URL, so the sign-up takes place
        // outside this app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The dialog callbacks are empty overrides; this screen reacts to no dialog buttons.
     */
    @Override
    public void onAlertDialogPositiveButton(int requestCode) {

    }

    @Override
    public void onAlertDialogNegativeButton(int requestCode) {

    }
}
