/*
 * Gateway screen, built on SaleListActivity, that lists the featured sales of the selected
 * department. On creation and on each new intent it opens the cart drawer if the intent asks for
 * it. It then sets up push, and on a fresh start it shows at most one startup prompt, the sign-in
 * dialog taking priority over the rate-me dialog. It logs a gateway start on restart and an
 * application close on back. Its nested Starter builds the launch intents, with an optional
 * department key extra.
 */
package com.amazon.myhabit.activity.gateway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.OneTimePrimeMessageActivity;
import com.amazon.myhabit.activity.SpecificActivityStarter;
import com.amazon.myhabit.dialog.RateMeDialog;
import com.amazon.myhabit.dialog.SignInOnStartupDialogFragment;
import com.amazon.myhabit.entities.gateway.SalePOJO;
import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.push.PushSupport;
import com.amazon.myhabit.utils.PreferencesWrapper;
import com.amazon.quarterdeck.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActiveSalesActivity extends SaleListActivity {

    @Override
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        super.onCreateWithMobileAppConfig(savedInstanceState);

        openCartIfNeccesary();

        PushSupport.getInstance().setupPush(this);

        // A non-null bundle means the activity is being recreated, so the startup prompts are
        // skipped and not shown a second time.
        if (savedInstanceState == null) {
            PreferencesWrapper preferences = PreferencesWrapper.getDefaultPreferences(this);

            if (preferences.shouldShowCTASignInDialog(this)) {
                displayCTASignInDialog();
            } else if (preferences.shouldShowRateMeAppStart(this, ApplicationEx.salesListModel)) {
                new RateMeDialog(ActiveSalesActivity.this, "Gateway").show();
                // Cleared right after showing, so the rate-me prompt is not shown again on the
                // next start.
                preferences.clearShowRateMeAppStart();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Re-checks the openCart extra when an already running instance receives another launch.
        openCartIfNeccesary();
    }

    protected void openCartIfNeccesary() {
        // Both must hold: a missing extra counts as false, and the drawer stays closed while the
        // action bar is hidden.
        if (getIntent().getBooleanExtra("openCart", false) && !isActionBarHidden()) {
            actionBarManager.openRightDrawer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation.
        OneTimePrimeMessageActivity.optStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs only when the activity returns from being stopped, so the first creation
        // does not log this metric.
        MetricLoggerFactory.getInstance().addMetric("I", "Gateway",
                "Start", "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        MetricLoggerFactory.getInstance().addMetric("I", "Application",
                "Close", "");

        // Sends the queued metrics, including the close metric just added, right away instead of
        // leaving them queued.
        MetricLoggerFactory.getInstance().forcePostMetrics();
    }

    /**
     * Returns the intent without starting it, so the caller decides how and when to launch it.
     */
    public static Intent getIntentForGatewayDepartment(Context context, DepartmentKey departmentKey,
            UserAction userAction) {
        return new ActiveSalesActivity.Starter(context, userAction).putDepartmentKey(departmentKey).getIntent();
    }

    public static void start(Context packageContext, ExternalEvent externalEvent) {
        new ActiveSalesActivity.Starter(packageContext, externalEvent).start();
    }

    @Override
    public String getSaleIds() {
        // Collects the ids of every displayed sale across all groups and joins them with commas,
        // so groups [a, b] and [c] give "a,b,c". With no selected department or no sales it
        // returns an empty string.
        List<String> ids = new ArrayList<String>();
        if (getSelectedDepartment() != null && getDisplayedSales() != null) {
            for (List<SalePOJO> sales : getDisplayedSales().values()) {
                for (SalePOJO sale : sales) {
                    ids.add(sale.getId());
                }

            }
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Logic for displaying a dialog suggesting a user to sign in before continuing to use the
     * app
     */
    private void displayCTASignInDialog() {
        // Tablets show the sign-in prompt as a dialog. Phones add the fragment into content_frame
        // on the back stack, so Back removes it.
        if (isTablet()) {
            new SignInOnStartupDialogFragment().show(this.getSupportFragmentManager(), null);
        } else {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, new SignInOnStartupDialogFragment());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Featured sales for the currently selected department, grouped by key, read from the shared
     * sales model.
     */
    Map<String, List<SalePOJO>> getDisplayedSales() {
        return ApplicationEx.salesListModel.getFeaturedSalesForDepartment(getSelectedDepartment());
    }

    /**
     * The generic self type lets putDepartmentKey and the inherited setters chain and still return
     * Starter.
     */
    public static class Starter extends SpecificActivityStarter<Starter> {

        public Starter(Context packageContext, ExternalEvent externalEvent) {
            super(packageContext, ActiveSalesActivity.class, externalEvent);
            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        public Starter putDepartmentKey(DepartmentKey departmentKey) {
            return super.putExtra("departmentKey", departmentKey);
        }
    }
}
