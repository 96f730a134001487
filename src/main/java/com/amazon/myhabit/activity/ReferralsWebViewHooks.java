package com.amazon.myhabit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.sharing.ShareDialogListAdapter;
import com.amazon.myhabit.sharing.ShareViaSdk;
import com.amazon.myhabit.webview.WebViewSchemeDataModel;
import com.amazon.quarterdeck.R;

import java.util.List;
import java.util.Map;

public class ReferralsWebViewHooks {

    static final int CONTACT_PICKER_REQUEST_CODE = 1339;
    /**
     * Set by the most recent selectEmailsFromAddressBook request and read when the picker returns.
     * A second request made before the result arrives replaces it.
     */
    String actionJsCallback;
    private final Activity activity;
    private final WebView webView;
    private final ShareViaSdk shareViaSdk;

    private static final String PLAIN_TEXT_MIME = "text/plain";

    public ReferralsWebViewHooks(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        shareViaSdk = new ShareViaSdk(activity, "Referrals");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is treated as belonging to the sharing SDK.
        if (requestCode == CONTACT_PICKER_REQUEST_CODE) {
            // A cancelled picker returns no data, and that case is ignored without any message.
            if (data != null && data.getData() != null) {
                String email = getEmailFromContactPickerResultIntent(data);
                if (TextUtils.isEmpty(email)) {
                    ApplicationEx.getCurrent().shouldNotHappen("Contact didn't have email");
                    Toast.makeText(activity, R.string.contact_has_no_email, Toast.LENGTH_SHORT).show();
                } else {
                    // escape the email so it stays inside the single-quoted javascript string
                    email = email.replace("\\", "\\\\").replace("'", "\\'");
                    // For example, with callback addEmail and the email a'b, the page runs
                    // javascript:addEmail('a\'b').
                    webView.loadUrl("javascript:" + actionJsCallback + "('" + email + "')");
                }
            }
        } else {
            shareViaSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    String getEmailFromContactPickerResultIntent(Intent data) {
        String email = null;
        Uri result = data.getData();
        // The last segment of the picked URI is used as the Email row _ID in the query below.
        String id = result.getLastPathSegment();
        // data1 column is the user-entered email address
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email._ID + "=?", new String[] { id }, null);
        try {
            // Only the first matching row is read. With no row the method returns null, which
            // onActivityResult handles as a contact without an email.
            if (cursor.moveToFirst()) {
                int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                email = cursor.getString(emailIdx);
            }
        } finally {
            // The finally block closes the cursor even if reading the column throws.
            cursor.close();
        }
        return email;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL was consumed. False lets it load normally,
        // which happens for every non-myhabit URL and for unknown myhabit actions.
        boolean handled = true;
        if (url.startsWith("myhabit://")) {
            WebViewSchemeDataModel result = WebViewSchemeDataModel.parse(url);
            if ("selectEmailsFromAddressBook".equals(result.getAction())) {
                actionJsCallback = result.getJsCallback();

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Limiting the type to email entries makes the picker list email addresses, so the
                // returned URI refers to an Email row that the lookup above can query by _ID.
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

                activity.startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST_CODE);
            } else if ("share".equals(result.getAction())) {
                invokeNativeSharing(result.getParameter());
            } else {
                ApplicationEx.getCurrent().shouldNotHappen("unknown myhabit action: " + result.getAction());
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    void invokeNativeSharing(final Map<String, String> params) {
        final Intent genericShareIntent = new Intent(Intent.ACTION_SEND);
        genericShareIntent.setType(PLAIN_TEXT_MIME);

        // Lists every activity that accepts a plain-text ACTION_SEND. The dialog offers them in
        // the order returned here.
        List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(genericShareIntent, 0);

        // present a modal overlay with the results, each one clickable
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share_via);

        final ShareDialogListAdapter adapter = new ShareDialogListAdapter(activity,
                R.layout.share_dialog_list_entry,
                resInfos.toArray(new ResolveInfo[resInfos.size()]));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo info = adapter.getItem(item);

                String genericShareText = params.get("genericShareText");
                String link = params.get("link");
                String picture = params.get("picture");
                String name = params.get("name");
                String caption = params.get("caption");
                String description = params.get("description");

                // The SDK gets the first chance to share with the chosen package. Only when it
                // returns false is a plain-text intent carrying genericShareText sent directly to
                // that activity.
                boolean wasShared = shareViaSdk.share(info.activityInfo.packageName, link, picture, name, caption, description);
                if (!wasShared) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Naming the exact class sends the intent to the chosen app instead of showing
                    // the system chooser again.
                    intent.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    intent.setType(PLAIN_TEXT_MIME);
                    intent.putExtra(Intent.EXTRA_TEXT, genericShareText);
                    activity.startActivity(intent);
                }
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These lifecycle methods only forward to ShareViaSdk, so the SDK sees the same state changes
     * as the hosting activity.
     */
    protected void onCreateWithMobileAppConfig(Bundle savedInstanceState) {
        shareViaSdk.onCreate(savedInstanceState);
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

}
