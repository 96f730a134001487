/*
 * Shows a share action in the options menu of an activity that implements ActivityWithShareIcon,
 * and forwards the activity's lifecycle calls to a ShareViaSdk helper. onCreate must run first,
 * because it casts the activity, reads the metric source and builds the helper.
 * onCreateOptionsMenu then finds the share item, and prepareShareButton copies link, image, name
 * and description from the activity, wires a ShareActionProvider with an interceptor and makes the
 * icon visible. When a target is picked, the interceptor reports an error for a missing link or
 * asks ShareViaSdk to share, returning whether it handled the selection.
 */
package com.amazon.myhabit.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.logging.det.MetricType;
import com.amazon.myhabit.models.CustomerInfoFetcher;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

public class ShareIconManager {
    private static final String ERROR_INTENT_FLAG = "Error";

    /**
     * Stays null until onCreateOptionsMenu finds the item; while null, prepareShareButton and
     * onRestart do nothing and the visibility checks return false.
     */
    private MenuItem shareIcon;
    /**
     * These four values are set by prepareShareButton and read by the interceptor when a target is
     * chosen, so they reflect the last preparation.
     */
    protected String link;
    protected String image;
    protected String desc;
    protected String name;

    private Activity activity;
    private ShareViaSdk shareViaSdk;
    private ShareActionProvider shareActionProvider;

    //ActivityWithShareIcon is the interface the activity who needs to show Share icon should implement
    public interface ActivityWithShareIcon {
        Uri.Builder getShareUriBuilder();
        String getRefTag();
        String getShareImage();
        String getShareName();
        String getShareDescription();
        String getShareMetricSource();
    }
    private ActivityWithShareIcon shareInterfaceOfActivity;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement ActivityWithShareIcon.
        shareInterfaceOfActivity = (ActivityWithShareIcon) activity;
        // Read before the helper is built because both the helper and the metric methods need it.
        metricSource = shareInterfaceOfActivity.getShareMetricSource();
        shareViaSdk = new ShareViaSdk(activity, metricSource);
        shareViaSdk.onCreate(savedInstanceState);
    }

    public void onCreateOptionsMenu(Menu menu) {
        // findItem gives null when the menu has no share item, which leaves the manager inert.
        shareIcon = menu.findItem(R.id.share);
    }

    public void onDestroy() {
        shareViaSdk.onDestroy();
    }

    public void onPause() {
        shareViaSdk.onPause();
    }
    public void onSaveInstanceState(Bundle outState) {
        shareViaSdk.onSaveInstanceState(outState);
    }

    public void onResume() {
        shareViaSdk.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareViaSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRestart() {
        //Invalidate the options menu to regenerate the share icon.
        if (shareIcon != null) {
            // Only invalidated once a share item has been found, meaning the menu was built
            // before.
            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    public class ShareIntentInterceptor implements ShareActionProvider.OnShareTargetSelectedListener {
        /**
         * share link with different networks/APIs such as Facebook SDK
         * returns true if we've shared through a SDK intent or handled an error intent;
         */
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            boolean didShare = false;

            // The marker text appears only when getShareIntent found the link empty; an error
            // toast and metric replace any sharing.
            if (ERROR_INTENT_FLAG.equals(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                displayError();
                didShare = true;
            } else  {

                // The caption is always empty; share returns true only for the Facebook or
                // Pinterest packages, false for every other target.
                didShare = shareViaSdk.share(intent.getComponent().getPackageName(),
                        link, image, name, "", desc);
            }
            return didShare;
        }

        public void displayError() {
            Toast.makeText(activity, StringUtil.getDisplayString(R.string.default_error_message), Toast.LENGTH_LONG).show();
            logEmptyLinkMetric();
        }
    }

    public Intent getShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (!TextUtils.isEmpty(link)) {
            // A null or empty link gets the marker instead, e.g. link "" yields EXTRA_TEXT
            // "Error".
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        } else {
            // build an error intent so that we can distinguish this case in onShareTargetSelected
            shareIntent.putExtra(Intent.EXTRA_TEXT, ERROR_INTENT_FLAG);
        }
        return shareIntent;
    }

    /**
     * Helper function to wrap the share URI in a redirect link
     *
     * @param shareUriBuilder builder of the URI to share
     * @param reftag ref tag added to the redirect link
     * @return redirect uri of the form:
     * http://{host}/redirect?ref_={reftag}&url={share uri}
     */
    public String generateLink(final Uri.Builder shareUriBuilder, String reftag) {
        //Append refcust id to preserve customer's session information
        if (CustomerInfoFetcher.customerInfo != null) {
            String custId = CustomerInfoFetcher.customerInfo.getRefCust();
            if (custId == null) {
                logCustomerIdNullMetric();
            } else {
                // Added to the inner share URI, and the caller's builder, before it is encoded
                // into the url parameter, so the id travels with the shared page.
                shareUriBuilder.appendQueryParameter("refcust", custId);
            }
        }

        Uri.Builder linkBuilder = new Uri.Builder();
        linkBuilder.scheme("http").encodedAuthority(activity.getString(R.string.hostname));
        linkBuilder.path("redirect");
        linkBuilder.appendQueryParameter("ref_", reftag)
                   .appendQueryParameter("url", shareUriBuilder.build().toString());

        return linkBuilder.build().toString();
    }

    private String metricSource;
    public void prepareShareButton() {
        if (shareIcon != null) {
            // Generate the latest share data before handing the share intent to the ShareActionProvider
            link = generateLink(shareInterfaceOfActivity.getShareUriBuilder(), shareInterfaceOfActivity.getRefTag());
            image = shareInterfaceOfActivity.getShareImage();
            desc = shareInterfaceOfActivity.getShareDescription();
            name = shareInterfaceOfActivity.getShareName();
            // Assumes the share item's action provider is a ShareActionProvider; a fresh
            // interceptor is attached on every call.
            shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareIcon);
            shareActionProvider.setOnShareTargetSelectedListener(new ShareIntentInterceptor());
            // Built from the link just computed, so this method must be called again whenever the
            // activity's share data changes.
            shareActionProvider.setShareIntent(getShareIntent());
            shareIcon.setVisible(true);
        }
    }
    public boolean isShareButtonPrepared() {
        return (shareIcon != null && shareIcon.isVisible()) ? true : false;
    }

    public void logCustomerIdNullMetric() {
        MetricLoggerFactory.getInstance().publishEvent(metricSource, MetricType.CustomerIdNull);
    }

    public void logEmptyLinkMetric() {
        // Published with an empty detail string.
        MetricLoggerFactory.getInstance().publishError(metricSource, MetricType.SocialSharingEmptyLinkError, "");
    }

    public MenuItem getShareMenuItem() {
        return shareIcon;
    }
    
    public boolean isShareIconVisible() {
        boolean visible = false;
        if (shareIcon != null) {
            visible = shareIcon.isVisible();
        }
        return visible;  
    }
}
