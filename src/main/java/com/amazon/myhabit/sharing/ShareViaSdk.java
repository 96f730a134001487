/*
 * Sends a share to Facebook's share dialog or to Pinterest's PinIt flow, chosen by the selected
 * app's package name, logging a metric for each route, and relays the host activity's lifecycle
 * calls to the Facebook UiLifecycleHelper. onCreate must be called before share or any other
 * lifecycle method, because it creates the helper they all use. A dialog call tracked in
 * shareViaFacebook is resolved later through onActivityResult, whose callback logs errors only.
 */
package com.amazon.myhabit.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.quarterdeck.R;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.pinterest.pinit.PinIt;

/*
 * Abstracts each sharing SDK such as Facebook and Pinterest.
 * We only handle the case when user chooses that specific network sharing app. For any other target,
 * the regular share intent is used.
 */
public class ShareViaSdk {

    private static final String PINTEREST_PACKAGE = "com.pinterest";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private UiLifecycleHelper uiLifecycleHelper;

    private Activity activity;
    private String metricSource;

    public ShareViaSdk(Activity activity, String metricSource) {
        this.activity = activity;
        this.metricSource = metricSource;
    }

    public boolean share(String packageName, final String link, final String picture, final String name, final String caption, final String description) {
        boolean reaction = false;
        // Matching is exact apart from letter case: e.g. "com.facebook.orca" matches neither
        // constant, so the fallback metric is logged and false returned.
        if (packageName.equalsIgnoreCase(FACEBOOK_PACKAGE)) {
            shareViaFacebook(link, picture, name, caption, description);
            reaction = true;
        } else if (packageName.equalsIgnoreCase(PINTEREST_PACKAGE)){
            shareViaPinterest(link, picture, description);
            reaction = true;
        } else {
            //Any other target falls back to the regular share intent.
            MetricLoggerFactory.getInstance().publishEvent(metricSource, MetricType.ShareViaSdkFallbackToIntent);
        }
        return reaction;
    }

    void shareViaFacebook(final String link, final String picture, final String name, final String caption, final String description) {
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                .setLink(link)
                .setPicture(picture)
                .setDescription(description)
                .setName(name)
                .setCaption(caption)
                .build();

        // present() opens the dialog and returns a pending call; tracking it lets the helper pair
        // the later activity result with this share.
        uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
        MetricLoggerFactory.getInstance().publishEvent(metricSource, MetricType.ShareViaFb);
    }

    void shareViaPinterest(final String link, final String picture, final String description) {
        // Partner id and debug mode are set on PinIt's static configuration before every pin; name
        // and caption are not passed to Pinterest.
        PinIt.setPartnerId(activity.getString(R.string.pininterest_client_id));
        PinIt.setDebugMode(false);

        PinIt pinIt = new PinIt();
        pinIt.setImageUrl(picture);
        pinIt.setUrl(link);
        pinIt.setDescription(description);
        pinIt.doPinIt(activity);
        MetricLoggerFactory.getInstance().publishEvent(metricSource, MetricType.ShareViaPinterest);

    }

    public void onCreate(Bundle savedInstanceState) {
        // Passed no session status callback; the helper created here serves every later lifecycle
        // call and Facebook share.
        uiLifecycleHelper = new UiLifecycleHelper(activity, null);
        uiLifecycleHelper.onCreate(savedInstanceState);

    }

    public void onDestroy() {
        uiLifecycleHelper.onDestroy();
    }

    public void onPause() {
        uiLifecycleHelper.onPause();
    }
    public void onSaveInstanceState(Bundle outState) {
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    public void onResume() {
        uiLifecycleHelper.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                // Only errors are logged; the completion callback records nothing.
                MetricLoggerFactory.getInstance().publishError(metricSource, MetricType.ShareViaFbError, error.toString());
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

            }
        });
    }

}
