/*
 * Handles the install-referrer broadcast by extracting utm_source from the referrer string. On the
 * first occurrence it stores that tag with the app version and passes it to
 * PostClickstreamService. Once a tag is stored it is never replaced; each later referrer is
 * reported through shouldNotHappen with the old tag, the new tag and the version that saved the
 * old one.
 */
package com.amazon.myhabit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.myhabit.services.PostClickstreamService;
import com.amazon.quarterdeck.R;

public class ReferralInstallationReceiver extends BroadcastReceiver {

    private static final String TAG = "ReferralInstallationReceiver";
    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
    static final String REFERRAL_KEY = "referrer";
    private static final String REFERRAL_SOURCE_KEY = "utm_source"; 
    public static final String ASSOCIATE_TAG_SHARED_PREF_KEY = "associateTagSharedPrefKey";
    public static final String ASSOCIATE_TAG_VERSION_SAVED_SHARED_PREF_KEY = "associateTagVersionSavedSharedPrefKey";
    
    public static final String metricString = "Received new INSTALL_REFERRER when there was an existing one. Old tag: %s, new tag: %s, oldTagVersion: %s";
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String referralValue = intent.getStringExtra(REFERRAL_KEY);
		
		if(INSTALL_ACTION.equals(intent.getAction()) && !TextUtils.isEmpty(referralValue)) {
			// Prefixing "?" makes the referrer a query string that Uri can split:
			// "utm_source=abc&utm_medium=x" becomes "?utm_source=abc&utm_medium=x" and yields
			// "abc".
			Uri uri = Uri.parse("?" + referralValue);
			String referralSource = uri.buildUpon().build().getQueryParameter(REFERRAL_SOURCE_KEY);

			// A referrer without a non-empty utm_source stores and reports nothing.
			if (!TextUtils.isEmpty(referralSource)) {
	    	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	    String oldAssociateTag = sharedPreferences.getString(ASSOCIATE_TAG_SHARED_PREF_KEY, null);
	    	    
	    	    if (oldAssociateTag == null) {
	    	        Log.w(TAG, "setting tag: " + referralSource);
	    	        // commit writes synchronously, so the tag is already saved when a later
	    	        // broadcast reads the preferences.
	    	        sharedPreferences.edit().putString(ASSOCIATE_TAG_SHARED_PREF_KEY, referralSource).putString(ASSOCIATE_TAG_VERSION_SAVED_SHARED_PREF_KEY, context.getString(R.string.version_number)).commit();
	    	        PostClickstreamService.setAssociateTag(referralSource);
	    	    } else {
	    	        String versionThatSavedExistingTag = sharedPreferences.getString(ASSOCIATE_TAG_VERSION_SAVED_SHARED_PREF_KEY, null);
	                ApplicationEx.getCurrent().shouldNotHappen(String.format(metricString, oldAssociateTag, referralSource, versionThatSavedExistingTag));
	    	    }
			}
		}
	}

}
