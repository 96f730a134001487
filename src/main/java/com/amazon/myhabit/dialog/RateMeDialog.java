/*
 * Prompts the user to rate the app, logging a metric when the prompt is built and another for each
 * button tap. The constructor fills an AlertDialogBuilder with this object as the listener for all
 * three buttons. onClick stores the user's choice in preferences and logs it, and show() only
 * displays what the constructor set up.
 */
package com.amazon.myhabit.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.amazon.myhabit.activity.AppStoreActivity;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.utils.PreferencesWrapper;
import com.amazon.myhabit.utils.Util;
import com.amazon.quarterdeck.R;

/**
 * A dialog to prompt rating the app in the app store
 */
public class RateMeDialog implements DialogInterface.OnClickListener {

    private Context context;
    private String  metricSource;
    private AlertDialogBuilder builder;

    /**
     * metricSource is passed as the source of every metric this dialog logs.
     */
    public RateMeDialog(Context context, String metricSource) {
        this.context = context;
        this.metricSource = metricSource;

        builder = new AlertDialogBuilder(context);
        builder.title(R.string.rateme_dialog_title)
               .message(R.string.rateme_dialog_message);
        builder.positive(R.string.rateme_positive, this);
        builder.neutral(R.string.rateme_neutral, this);
        builder.negative(R.string.rateme_negative, this);

        // Logged when the object is built, so a dialog that is created but never shown still
        // counts as displayed.
        logMetric("RateMeDisplayed");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            trackRateMeDecision(PreferencesWrapper.RateMeDecision.Never, "RateMeNoTapped");
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            trackRateMeDecision(PreferencesWrapper.RateMeDecision.NoDecision, "RateMeMaybeTapped");
            break;
        // Only the positive choice opens the store screen, and it does so after the decision has
        // been saved.
        case DialogInterface.BUTTON_POSITIVE:
            trackRateMeDecision(PreferencesWrapper.RateMeDecision.Rated, "RateMeYesTapped");
            new AppStoreActivity(context).start();
            break;
        }
    }

    public void show() {
        builder.show();
    }

    private void trackRateMeDecision(PreferencesWrapper.RateMeDecision decision, String event) {
        PreferencesWrapper.getDefaultPreferences(context)
                          .setRateMeDecision(decision);
        logMetric(event);
    }

    private void logMetric(String event) {
        // The prefix depends on Util.isKindleFire(); on any other device, "RateMeNoTapped" is
        // logged as "android-RateMeNoTapped".
        String deviceEvent = (Util.isKindleFire() ? "kindlefire-" : "android-") + event;
        MetricLoggerFactory.getInstance().addMetric("I", metricSource, deviceEvent, "");
    }
}
