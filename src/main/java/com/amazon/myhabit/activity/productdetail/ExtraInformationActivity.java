/*
 * Screen showing one block of extra product information, read from the "title" and "value" launch
 * extras that ProductDetailsExtraInformation's row click sends. The value array is joined with a
 * newline after each element, run through Html.fromHtml to strip markup, and shown as plain text.
 * The title goes to the action bar and, on phones only, to an in-page title view.
 */
package com.amazon.myhabit.activity.productdetail;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.amazon.myhabit.activity.BaseActivity;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.quarterdeck.R;

public class ExtraInformationActivity extends BaseActivity {

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);
        setContentView(R.layout.extra_information_detail_layout);

        Bundle extras = getIntent().getExtras();
        String mTitle = extras.getString("title");
        actionBarManager.setActionBarTitle(mTitle);
        String[] value = extras.getStringArray("value");
        String valueText = "";
        for (int i = 0; i < value.length; i++) {
            valueText += value[i] + "\n";
        }
        String finalString = Html.fromHtml(valueText).toString();
        initializeTitleView(mTitle);
        TextView valueTextView = (TextView) findViewById(R.id.extra_product_detail_value);
        valueTextView.setText(finalString);

        actionBarManager.initializeDrawer();
    }

    protected void initializeTitleView(String mTitle) {
        TextView titleView = (TextView) findViewById(R.id.extra_product_detail_title);
        // On tablets the in-page title is hidden; the action bar set in
        // onCreateWithMobileAppConfig already shows the same title.
        if (isTablet()) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setText(mTitle);
        }
    }

    @Override
    public void onAlertDialogPositiveButton(int requestCode) {
        // no need to implement, unused
    }

    @Override
    public void onAlertDialogNegativeButton(int requestCode) {
        // no need to implement, unused
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged in onStart, so it fires each time the screen becomes visible again, not only on
        // creation.
        MetricLoggerFactory.getInstance().addMetric("I", "Detail", "ProductDetailViewed", "");
    }
}
