/*
 * Shows a message screen, with the action bar hidden, to Prime customers at most once. optStart()
 * checks and then sets a flag in the default shared preferences. The activity shows two
 * link-styled text views: one closes the screen, and the other opens a web page whose address
 * comes from a string resource.
 */
package com.amazon.myhabit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.android.ClickableSpanWithoutUnderline;
import com.amazon.myhabit.entities.MobileConfigItem;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.myhabit.utils.TextViewStyleUtil;
import com.amazon.quarterdeck.R;

/**
 * This activity is shown once to Prime customers
 */
public class OneTimePrimeMessageActivity extends BaseActivity {

    public static void optStart(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both conditions must hold. For a non-Prime customer the flag stays unset, so the message
        // can still appear on a later call once MobileConfigItem.isPrimeCustomer is true.
        if (prefs.getBoolean("hasSeenOneTimePrimeMessage", false) == false && MobileConfigItem.isPrimeCustomer) {
            context.startActivity(new Intent(context, OneTimePrimeMessageActivity.class));
            // The flag is written right after launching, not when the user dismisses the screen,
            // so leaving the screen in any way counts as seen. commit() writes the preference
            // synchronously.
            prefs.edit().putBoolean("hasSeenOneTimePrimeMessage", true).commit();
        }
    }

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.one_time_prime_message_activity);

        TextView learnMoreButton = (TextView)findViewById(R.id.learn_more_button);
        TextView continueButton = (TextView)findViewById(R.id.continue_button);

        TextViewStyleUtil.setLinkInTextView(this, continueButton, R.string.continue_button, new ClickableSpanWithoutUnderline() {
            @Override
            public void onClick(View widget) {
                // Continue only closes this screen and returns to whatever started it.
                finish();
            }
        });

        TextViewStyleUtil.setLinkInTextView(this, learnMoreButton, R.string.prime_onetime_learn_more_button, new ClickableSpanWithoutUnderline() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.start(OneTimePrimeMessageActivity.this,
                        StringUtil.getDisplayString(R.string.prime_onetime_learn_more_link));
            }
        });
    }

    /**
     * Both dialog callbacks are overridden as no-ops because this screen reacts to no dialog
     * buttons.
     */
    @Override
    public void onAlertDialogPositiveButton(int requestCode) {
    }

    @Override
    public void onAlertDialogNegativeButton(int requestCode) {
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }
}
